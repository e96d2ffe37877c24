/*
 * Base RecyclerView adapter that keeps its items in a list and wires up an optional item-click
 * listener. onBindViewHolder is final: it fetches the item, lets the subclass bind it, then, where
 * bindClickHandlerOn allows, installs a handler that runs preOnItemClicked before the listener.
 * The data methods change the list without notifying the view, so callers must notify it
 * themselves; the one exception is clear(true).
 */
package cn.teldero.livesdk.common.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<DATA, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected List<DATA> dataSource;
    protected OnItemClickListener<DATA> itemClickListener;

    public BaseRecyclerAdapter() { dataSource = new ArrayList<>(); }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // getItem returns null for a position out of range, so subclasses must handle a null item.
        final DATA item = getItem(position);
        onBindItemViewHolder(holder, item, position);
        View view = holder != null ? holder.itemView : null;

        if (view != null && bindClickHandlerOn(position))
            view.setOnClickListener(itemClickListener != null ? new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The pre-click hook runs even for a null item; the listener is called only
                    // with a non-null item, matching its @NonNull parameter.
                    preOnItemClicked(item, position, v);
                    if (itemClickListener != null && item != null)
                        itemClickListener.onItemClicked(item, position, v);
                }
            } : null);
    }

    @Override public int getItemCount() {
        return dataSource.size();
    }

    @Nullable public DATA getItem(int position) {
        // Example: with three items, positions 0 to 2 return items, while 3 or -1 return null
        // instead of throwing.
        return (!isEmpty() && position >= 0 && position < dataSource.size())
                ? dataSource.get(position) : null;
    }

    public void setOnItemClickListener(OnItemClickListener<DATA> clickListener) {
        itemClickListener = clickListener;
    }

    public boolean isEmpty() {
        return dataSource.isEmpty();
    }

    public void clear() {
        clear(false);
    }

    public void clear(boolean notifyDataSetChanged) {
        dataSource.clear();
        if (notifyDataSetChanged) notifyDataSetChanged();
    }

    public boolean setData(List<DATA> data) {
        // A null or empty list leaves the current data in place and returns false, so emptying the
        // adapter has to go through clear().
        if (data == null || data.isEmpty()) return false;
        dataSource.clear();
        dataSource.addAll(data);
        return true;
    }

    public void addAll(Collection<? extends DATA> data) {
        if (data == null || data.isEmpty()) return ;
        dataSource.addAll(data);
    }

    public void add(DATA item) {
        if (item == null) return ;
        dataSource.add(item);
    }

    public void add(int index, DATA item) {
        if (item == null) return ;
        // Null items are dropped without notice; an index out of range is left to the list's own
        // bounds check.
        dataSource.add(index, item);
    }

    public void removeAt(int index) {
        dataSource.remove(index);
    }

    public int indexOf(DATA item) {
        // Returns -1 for a null item or an empty list, otherwise the list's equals-based index.
        return (item == null || isEmpty()) ? -1 : dataSource.indexOf(item);
    }

    protected abstract void onBindItemViewHolder(VH holder, @Nullable DATA item, int position);

    protected boolean bindClickHandlerOn(int itemPosition) {
        return true;
    }

    protected void preOnItemClicked(@Nullable DATA item, int position, View view) {}

    public interface OnItemClickListener<DATA> {
        void onItemClicked(@NonNull DATA data, int position, View view);
    }
}
