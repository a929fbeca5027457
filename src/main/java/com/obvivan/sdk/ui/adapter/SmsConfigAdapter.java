/*
 * Backs a popup dropdown of country codes. Each row shows a CountryCodeBean's getCountryIdKey, and
 * tapping the text writes that same key into the country code TextView and dismisses the popup.
 * Rows are recycled through a ViewHolder kept as the view tag, and the row layout depends on the
 * HH_PLATFORM setting.
 */
package com.obvivan.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.bean.CountryCodeBean;

import java.util.ArrayList;

public class SmsConfigAdapter extends BaseAdapter {

    private static final String TAG = "SmsConfigAdapter";
    private ArrayList<CountryCodeBean> countryCodeBeans = new ArrayList<CountryCodeBean>();
    private TextView mCountryCode;
    private Context context;
    private PopupWindow popView;

    /**
     * The list is kept by reference, not copied. popView may be replaced later through setPopView,
     * but it must be set before a row is tapped.
     */
    public SmsConfigAdapter(Context context, ArrayList<CountryCodeBean> allData, TextView countryCodeView, PopupWindow popView) {
        this.countryCodeBeans = allData;
        this.context = context;
        this.mCountryCode = countryCodeView;
        this.popView = popView;
    }

    public void setPopView(PopupWindow view) {
        this.popView = view;
    }

    @Override
    public int getCount() {
        return countryCodeBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return countryCodeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // HH_PLATFORM equal to "jb" picks the new row layout; any other value picks the
            // default. Both layouts must contain the text view looked up below.
            if ("jb".equals(PlatformConfig.getInstance().getData("HH_PLATFORM",""))) {
                convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "obvivan_sms_config_dropdown_item_new"), null);
            }else {
                convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "obvivan_sms_config_dropdown_item"), null);
            }
            holder.tv = convertView.findViewById(ResourcesUtil.getViewID(context, "obvivan_sms_config_dropdown_text"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CountryCodeBean countryCodeBean = countryCodeBeans.get(position);
        // The text shown and the text written on tap are the same key, so the field ends up
        // showing exactly what was picked.
        holder.tv.setText(countryCodeBean.getCountryIdKey());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountryCode.setText(countryCodeBean.getCountryIdKey());
                popView.dismiss();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tv;
    }
}
