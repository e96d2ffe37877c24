/*
 * Feeds saved accounts to the login dialog's list, with a layout chosen by screen orientation, a
 * highlight on the selected name and a delete button on each row. Pressing delete removes the name
 * from the user database and from the list in place. The list is then redrawn, and the
 * DeleteListener is told whether any account is left.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;
import java.util.List;

/**
 * Saved-account list of the login dialog. Each row has a delete button that removes the account
 * from the database and from the list.
 */
public class UserListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The caller's own list object; delete edits it in place, so the caller sees the removals too.
     */
    private List<UserInfo> listUsers;
    private DeleteListener deleteListener;
    private String selectedName;

    public UserListAdapter(Activity activity, List<UserInfo> listUsers, DeleteListener deleteListener) {
        this.activity = activity;
        this.listUsers = listUsers;
        this.deleteListener = deleteListener;
    }

    public void setSelected(String userName) {
        selectedName = userName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listUsers == null ? 0 : listUsers.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return listUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Orientation is read only when a row is inflated; a recycled row keeps the layout it
            // was made with.
            int layoutId = SdkParams.getInstance().isLandscape() ? RR.layout.ch_dialog_login_pop_item_land : RR.layout.ch_dialog_login_pop_item;
            convertView = ViewUtil.inflateByPlugin(layoutId);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(RR.id.ch_list_username);
            holder.viewDelete = convertView.findViewById(RR.id.ch_list_delete);
            // The holder stored as the tag saves the findViewById lookups when the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String userName = getItem(position).userName;
        holder.tvName.setText(userName);
        boolean selected = userName != null && userName.equals(selectedName);
        convertView.setBackgroundColor(selected ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        // A new listener is set on every bind, so a recycled row's button deletes the name it
        // shows now, not the one it showed before.
        holder.viewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(userName);
            }
        });
        return convertView;
    }

    /**
     * Removes every entry with this name, then tells the listener whether any account is left.
     */
    private void delete(String userName) {
        UserDBHelper.deleteUser(activity.getApplicationContext(), userName);
        // Runs backwards so that removals do not shift entries still to be visited; e.g. [a, b, a]
        // with a deleted removes index 2, then index 0, leaving [b].
        for (int i = listUsers.size() - 1; i >= 0; --i) {
            UserInfo info = listUsers.get(i);
            if (userName == null ? info.userName == null : userName.equals(info.userName)) {
                listUsers.remove(i);
            }
        }
        notifyDataSetChanged();
        if (deleteListener != null) {
            // noMoreUser is true once the list is empty, so the listener can react to the last
            // account being removed.
            deleteListener.delete(userName, listUsers.isEmpty());
        }
    }

    public interface DeleteListener {
        void delete(String userName, boolean noMoreUser);
    }

    static class ViewHolder {
        TextView tvName;
        View viewDelete;
    }
}
