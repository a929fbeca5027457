/*
 * Backs a popup dropdown of account names. Each row shows one name, and tapping its text writes
 * that name into the given TextView and dismisses the popup. Rows are recycled through a
 * ViewHolder kept as the view tag, and the row layout depends on the HH_PLATFORM setting. The
 * row's delete icon is always hidden, so this list can only be chosen from, not edited.
 */
package com.obvivan.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class FindPasswordAdapter extends BaseAdapter {

    private static final String TAG = "FindPasswordAdapter";
    private List<String> mAccountList = new ArrayList<String>();
    private TextView mUserName;
    private Context context;
    private PopupWindow popView;
    private ImageView mAccountSelect;

    /**
     * The list is kept by reference, so later changes by the caller appear after
     * notifyDataSetChanged. popView must be set, here or through setPopView, before a row is
     * tapped, because the click dismisses it.
     */
    public FindPasswordAdapter(Context context, List<String> userList, TextView userNameView, ImageView accountSelectView, PopupWindow popView) {
        this.mAccountList = userList;
        this.context = context;
        this.mUserName = userNameView;
        this.popView = popView;
        this.mAccountSelect = accountSelectView;
    }

    public void setPopView(PopupWindow view) {
        this.popView = view;
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is given; a recycled one already carries
        // its holder in its tag.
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
        final String account = mAccountList.get(position);
        // INVISIBLE hides the delete icon but keeps its space, so rows line up with the login
        // dropdown layout.
        holder.btn.setVisibility(View.INVISIBLE);
        holder.tv.setText(account);
        // The listener is set on every bind so a recycled row fills in its current account, not
        // the one it first showed.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName.setText(account);
                popView.dismiss();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView btn, logo;
        private TextView tv;
    }
}
