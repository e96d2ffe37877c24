/*
 * Adapts a list of accounts to rows that show the user name, with a grey background on the row
 * whose name equals the selected one. setSelected stores the name and redraws the list, so the
 * highlight follows the last call.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;
import java.util.List;

/**
 * Account list of the bind-user login dialog; the selected account's row is highlighted.
 */
public class BindUserListAdapter extends BaseAdapter {
    private Activity activity;
    private List<UserInfo> listUsers;
    private String selectedName;

    public BindUserListAdapter(Activity activity, List<UserInfo> listUsers) {
        this.activity = activity;
        this.listUsers = listUsers;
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
        if (convertView == null) {
            // Rows are inflated only when no view is recycled, and each row's text and background
            // are reset on every bind, since a recycled row may still carry another account's
            // highlight.
            convertView = ViewUtil.inflateByPlugin(RR.layout.get("ch_dialog_bind_login_pop_item"));
        }
        TextView tvName = (TextView) convertView.findViewById(RR.id.ch_list_username);
        String userName = getItem(position).userName;
        tvName.setText(userName);
        // A row with a null user name is never highlighted, even when no name is selected.
        boolean selected = userName != null && userName.equals(selectedName);
        convertView.setBackgroundColor(selected ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        return convertView;
    }
}
