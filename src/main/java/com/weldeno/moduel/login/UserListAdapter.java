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

public class UserListAdapter
extends BaseAdapter {
    private Activity activity;
    private List<UserInfo> listUsers;
    private DeleteListener deleteListener;
    private String selectedName;

    public UserListAdapter(Activity activity, List<UserInfo> listUsers, DeleteListener deleteListener) {
        this.activity = activity;
        this.listUsers = listUsers;
        this.deleteListener = deleteListener;
    }

    public void setSelected(String userName) {
        this.selectedName = userName;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.listUsers == null ? 0 : this.listUsers.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return this.listUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int layoutId = SdkParams.getInstance().isLandscape() ? RR.layout.ch_dialog_login_pop_item_land : RR.layout.ch_dialog_login_pop_item;
            convertView = ViewUtil.inflateByPlugin(layoutId);
            holder = new ViewHolder();
            holder.tvName = (TextView)convertView.findViewById(RR.id.ch_list_username);
            holder.viewDelete = convertView.findViewById(RR.id.ch_list_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final String userName = this.getItem((int)position).userName;
        holder.tvName.setText(userName);
        boolean selected = userName != null && userName.equals(this.selectedName);
        convertView.setBackgroundColor(selected ? Color.parseColor("#EEEEEE") : 0);
        holder.viewDelete.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                UserListAdapter.this.delete(userName);
            }
        });
        return convertView;
    }

    private void delete(String userName) {
        UserDBHelper.deleteUser(this.activity.getApplicationContext(), userName);
        for (int i = this.listUsers.size() - 1; i >= 0; --i) {
            UserInfo info = this.listUsers.get(i);
            if (!(userName == null ? info.userName == null : userName.equals(info.userName))) continue;
            this.listUsers.remove(i);
        }
        this.notifyDataSetChanged();
        if (this.deleteListener != null) {
            this.deleteListener.delete(userName, this.listUsers.isEmpty());
        }
    }

    public static interface DeleteListener {
        public void delete(String var1, boolean var2);
    }

    static class ViewHolder {
        TextView tvName;
        View viewDelete;

        ViewHolder() {
        }
    }
}
