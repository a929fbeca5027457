/*
 * Backs the saved-account dropdown on the login form. Each row shows a stored UserData username,
 * and tapping it fills both the username and password views and dismisses the popup. Tapping the
 * row's delete icon opens a confirmation dialog; on confirm, the account's data file is deleted
 * through AppUtil, the entry is removed from the list and the list is refreshed. When the last
 * account goes, the selector icon is hidden, the popup is closed and the username field is
 * cleared.
 */
package com.obvivan.sdk.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.sdk.ui.DelAccountTipsDialog;

import java.util.ArrayList;

public class LoginAdapter extends BaseAdapter {

    private static final String TAG = "LoginAdapter";
    private ArrayList<UserData> mUsers = new ArrayList<UserData>();
    private TextView mUserName;
    private TextView mPassword;
    private Context context;
    private PopupWindow popView;
    private ImageView mAccountSelect;

    /**
     * The list is shared with the caller by reference, so deleting a row here also removes it from
     * the caller's list.
     */
    public LoginAdapter(Context context, ArrayList<UserData> allData, TextView userNameView, TextView passwordView, ImageView accountSelectView,PopupWindow popView) {
        this.mUsers = allData;
        this.context = context;
        this.mUserName = userNameView;
        this.mPassword = passwordView;
        this.popView = popView;
        this.mAccountSelect = accountSelectView;
    }

    public void setPopView(PopupWindow view) {
        this.popView = view;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM",""))) {
                convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "obvivan_login_dropdown_item_new"), null);
            }else {
                convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "obvivan_login_dropdown_item"), null);
            }
            holder.btn = convertView.findViewById(ResourcesUtil.getViewID(context, "obvivan_login_dropdown_delete"));
            holder.logo = convertView.findViewById(ResourcesUtil.getViewID(context, "obvivan_login_dropdown_logo"));
            holder.tv = convertView.findViewById(ResourcesUtil.getViewID(context, "obvivan_login_dropdown_text"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserData userData = mUsers.get(position);
        holder.tv.setText(userData.getUsername());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName.setText(userData.getUsername());
                // The stored password is copied into the password view as it is, along with the
                // username.
                mPassword.setText(userData.getPassword());
                popView.dismiss();
            }
        });
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is shown the list holds at least one entry, so the dialog opens for
                // any delete tap on a visible row.
                if (mUsers != null && mUsers.size() >= 1) {
                    // The dialog asks whether to delete the account and offers cancel and confirm
                    // buttons; only confirm changes anything.
                    DelAccountTipsDialog dialog = new DelAccountTipsDialog(context, "确定是否要删除账号？", "取消", "确定", new DelAccountTipsDialog.OnDialogOperateListener() {

                        @Override
                        public void onPositiveButtonClick(Dialog dialog) {
                            dialog.dismiss();
                            // The file is deleted before the entry is removed so that
                            // get(position) still means the tapped account; swapping these two
                            // lines would delete the file of the next account.
                            AppUtil.deleteDataFile(mUsers.get(position));
                            // The position was captured when the row was bound;
                            // notifyDataSetChanged rebinds every row, so with three accounts,
                            // deleting position 1 leaves two, and the former third row is bound
                            // again as position 1.
                            mUsers.remove(position);
                            // Empty case: with no accounts left, the dropdown is closed and its
                            // icon hidden, so the user cannot open an empty list.
                            if (mUsers.size()<1){
                                mAccountSelect.setVisibility(View.INVISIBLE);
                                popView.dismiss();
                                mUserName.setText(null);
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView btn, logo;
        private TextView tv;
    }
}
