/*
 * Shows an order-confirmation dialog with the account name, the order amount and a list of
 * coupons, then sends the confirmed order and hands off to payment. A single shared instance comes
 * from getInstance, and setGfPayInfo and setmCouponsJsonArr must be called before it is shown,
 * because onCreate runs initView, which reads both. initCouponBean turns the JSON into Coupon
 * objects, and initLandDiscounts builds one row per coupon with a toggle button that acts like a
 * radio choice. The confirm button passes the checked coupon's id, or -1, to confirmOrder. When
 * the server says payment is needed, confirmOrder opens PayDialog on a simulator or the PayTools
 * app-pay dialog otherwise.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.api.CheckOrderStateTask;
import com.obvivan.sdk.bean.Coupon;
import com.obvivan.sdk.pay.PayTools;
import com.obvivan.sdkplugin.sdkimpl.utils.CheckSimulator;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConfirm extends BaseDialog {

    /**
     * Shared instance handed out by getInstance; DestoryInstance sets it back to null so the next
     * getInstance builds a fresh dialog.
     */
    private static OrderConfirm sDialog;
    private GFPayInfo gfPayInfo;
    private JSONArray mCouponsJsonArr;
    /**
     * Built from mCouponsJsonArr on every onCreate; each Coupon also holds its row button and
     * checked flag, and the checked one decides both the displayed final amount and the coupon id
     * sent to the server.
     */
    private List<Coupon> mCoupons;
    public Context mContext;
    LinearLayout mLayoutContiner;
    RelativeLayout mRlCouponConfirmBtn;
    View mBtnOrderConfirmClose;
    TextView mTvUsername;
    TextView mTvAmount;
    TextView mTvFinalAmount;
    TextView mTvDiscount;

    public void setmCouponsJsonArr(JSONArray CouponsJsonArr) {
        mCouponsJsonArr = CouponsJsonArr;
    }

    public void setGfPayInfo(GFPayInfo gfpayinfo) {
        gfPayInfo = gfpayinfo;
    }

    public OrderConfirm(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    public OrderConfirm(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = ResourceUtil.getLayoutId(mContext, "obvivan_dialog_order_confirm");
        setContentView(layoutId);
        initView();
        setListener();
    }

    /**
     * Double-checked creation: the outer test skips locking once an instance exists, and the inner
     * test stops two threads that both passed the outer test from creating two dialogs. With a
     * null context it returns whatever instance exists, possibly null.
     */
    public static OrderConfirm getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new OrderConfirm(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance returns the same object with
     * its fields still set.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Runs from onCreate, so gfPayInfo and mCouponsJsonArr must already be set at that point.
     */
    protected void initView() {
        mTvUsername = (TextView) findViewById(ResourceUtil.getId(mContext, "text_username"));
        mTvAmount = (TextView) findViewById(ResourceUtil.getId(mContext, "text_amount"));
        mTvFinalAmount = (TextView) findViewById(ResourceUtil.getId(mContext, "text_final_amount"));
        mTvDiscount = (TextView) findViewById(ResourceUtil.getId(mContext, "text_discount"));
        mLayoutContiner = (LinearLayout) findViewById(ResourceUtil.getId(mContext, "layoutcontiner"));
        mRlCouponConfirmBtn = (RelativeLayout) findViewById(ResourceUtil.getId(mContext, "rl_coupon_confirm"));
        mTvUsername.setText("充值账号："+ GfSDKConfig.sUserName);
        // Both amounts start at the full price with no discount; initLandDiscounts overwrites the
        // final amount and discount when at least one coupon parsed.
        mTvAmount.setText("¥"+gfPayInfo.getAmount());
        mTvFinalAmount.setText("¥"+gfPayInfo.getAmount());
        mTvDiscount.setText("无");
        mBtnOrderConfirmClose = findViewById(ResourceUtil.getId(mContext, "btn_order_confirm_close"));
        // Coupons must be parsed first, because initLandDiscounts iterates mCoupons to build the
        // rows.
        initCouponBean(mCouponsJsonArr);
        initLandDiscounts();
    }

    public void setListener() {
        mBtnOrderConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DestoryInstance();
            }
        });
        mRlCouponConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取优惠券信息
                if ((mCoupons == null) || (mCoupons.size() <= 0)) {
                    // -1 is sent as the coupon id when there is nothing to apply.
                    confirmOrder(gfPayInfo.getOrderNo(), -1);
                } else {
                    // At most one coupon is checked, because the row click handler unchecks the
                    // others, so the first checked one found is the choice; if none is checked the
                    // order goes without a coupon.
                    for (int i = 0; i < mCoupons.size(); i++) {
                        boolean bActive = mCoupons.get(i).isCouponBtnCheck();
                        if (bActive) {
                            confirmOrder(gfPayInfo.getOrderNo(), mCoupons.get(i).getId());
                            return;
                        }
                    }
                    confirmOrder(gfPayInfo.getOrderNo(), -1);
                }
            }
        });
    }

    /**
     * Shows a loading dialog on the plugin activity while Api.confirmOrder runs; onResponse
     * dismisses it, and only the JSONObject success branch acts on the result.
     */
    private void confirmOrder(final String orderNo, int couponId) {
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.confirmOrder(orderNo, couponId,new Api.HttpCallback(){

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing is_payment field reads as 0, so no payment UI is opened.
                int isPayment = jsonObject.optInt("is_payment");
                // Starts polling the order state for this order number as soon as confirmation
                // succeeds, whether or not payment is required.
                new CheckOrderStateTask().execute(new String[]{orderNo});
                TreeMap<String, String> ext = new TreeMap<>();
                GfStatistics.getInstance().setPaymentStart(ext);
                // The confirmation dialog is closed and cleared before any payment UI appears, so
                // it never sits under the payment screen.
                DestoryInstance();
                if (isPayment == 1) {
                    // The payment dialogs are created on the activity's UI thread because they are
                    // views.
                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a simulator payment goes through the web-based PayDialog; on a
                            // device the PayTools app-pay dialog is used.
                            if (CheckSimulator.isSimulator(GFSDKPlugin.getInstance().getApplicationContext())) {
                                PayDialog payDialog = new PayDialog(GFSDKPlugin.getInstance().getActivity(), orderNo);
                                payDialog.show();
                            } else {
                                PayTools.getInstance().showAppPayDialog(GFSDKPlugin.getInstance().getActivity(),orderNo);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared instance after the back press so a fresh dialog is built next time.
        DestoryInstance();
    }
    /**
     * Coupons without a batch object are skipped. A coupon that lacks discount, value, amount or
     * max_discount keeps an empty string there, Float.parseFloat throws, and the catch drops that
     * coupon while the others are kept.
     */
    private void initCouponBean(JSONArray jsonArray) {
        mCoupons = new ArrayList<>();
        mCoupons.clear();
        for(int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                String discount = "";
                String name = "";
                String valid_at = "";
                String invalid_at = "";
                int type = 0;
                String value = "";
                String amount = "";
                String max_discount = "";

                if (jsonObject.has("discount"))
                    discount = jsonObject.optString("discount");

                JSONObject batchObject = jsonObject.optJSONObject("batch");
                if (batchObject == null)
                    continue;

                if (batchObject.has("name"))
                    name = batchObject.optString("name");

                // org.json's optString gives "null" for a JSON null value, which is kept as an
                // empty string so the row shows the permanent-validity text; a missing key already
                // gives an empty string.
                if (!"null".equals(batchObject.optString("valid_at")))
                    valid_at = batchObject.optString("valid_at");

                if (!"null".equals(batchObject.optString("invalid_at")))
                    invalid_at = batchObject.optString("invalid_at");

                if (batchObject.has("type"))
                    type = batchObject.optInt("type");

                if (batchObject.has("value"))
                    value = batchObject.optString("value");

                if (batchObject.has("amount"))
                    amount = batchObject.optString("amount");

                if (batchObject.has("max_discount"))
                    max_discount = batchObject.optString("max_discount");

                Coupon coupon = new Coupon();
                coupon.setId(id);
                coupon.setDiscount(Float.parseFloat(discount));
                coupon.setBatchName(name);
                coupon.setBatchValidAt(valid_at);
                coupon.setBatchInValidAt(invalid_at);
                coupon.setBatchType(type);
                coupon.setBatchValue(Float.parseFloat(value));
                coupon.setBatchAmount(Float.parseFloat(amount));
                coupon.setBatchMaxDiscount(Float.parseFloat(max_discount));

                mCoupons.add(coupon);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one coupon row per parsed coupon into a new vertical container, wires each toggle
     * button, then checks the first coupon and adds the container to mLayoutContiner.
     */
    private void initLandDiscounts() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar calendar = Calendar.getInstance();
        // One Calendar and formatter are reused for every row; the expiry string must match this
        // pattern or the row shows empty expiry text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < mCoupons.size(); i++) {
            View couponView = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "obvivan_layout_coupon_item"),
                    null);

            final Coupon coupon = mCoupons.get(i);
            TextView valueText = couponView.findViewById(ResourcesUtil.getViewID(mContext, "tv_batch_item_value"));
            // Batch type 1 shows its value with the 折 suffix; any other type shows it as a ¥
            // amount.
            if(coupon.getBatchType() == 1){
                valueText.setText(coupon.getBatchValue()+"折");
            }else{
                valueText.setText("¥"+coupon.getBatchValue());
            }

            TextView minPriceText = couponView
                    .findViewById(ResourcesUtil.getViewID(mContext, "tv_batch_item_amount"));
            minPriceText.setText("满" + coupon.getBatchAmount() + "可用");
            TextView invalidAtText = couponView
                    .findViewById(ResourcesUtil.getViewID(mContext, "tv_invalid_item_at"));
            if (StringUtil.isEmpty(coupon.getBatchInValidAt())) {
                invalidAtText.setText("永久");
            } else {
                try {
                    calendar.setTime(formatter.parse(coupon.getBatchInValidAt()));
                    // Calendar.MONTH is zero-based
                    invalidAtText.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日前");
                } catch (Exception e) {
                    e.printStackTrace();
                    invalidAtText.setText("");
                }
            }
            Button couponBtn = couponView.findViewById(ResourcesUtil.getViewID(mContext, "rb_discount_btn"));
            // The coupon keeps a reference to its button so the click handler can find its row by
            // comparing the clicked view with each stored button.
            coupon.setCouponBtn(couponBtn);
            couponBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Radio-style toggle: tapping the checked coupon unchecks it and restores the
                    // full price, tapping another checks it and unchecks all the rest, so at most
                    // one stays checked.
                    for (int j = 0; j < mCoupons.size(); j++) {
                        final Button btn = mCoupons.get(j).getCouponBtn();
                        final boolean bActive = mCoupons.get(j).isCouponBtnCheck();
                        if (btn == v) {
                            if(bActive){
                                btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_discount_item_unselect"));
                                mCoupons.get(j).setCouponBtnCheck(false);
                                mTvFinalAmount.setText("¥"+gfPayInfo.getAmount());
                                mTvDiscount.setText("无");
                            }else{
                                btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_discount_item_select"));
                                mCoupons.get(j).setCouponBtnCheck(true);
                                // Final price is amount minus discount, so an amount of 30 with a
                                // discount of 5 displays 30 minus 5, that is 25, after the ¥ sign.
                                mTvFinalAmount.setText("¥"+(gfPayInfo.getAmount()-mCoupons.get(j).getDiscount()));
                                mTvDiscount.setText("¥"+mCoupons.get(j).getDiscount());
                            }

                        } else {
                            btn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_discount_item_unselect"));
                            mCoupons.get(j).setCouponBtnCheck(false);
                        }
                    }
                }

            });

            layout.addView(couponView);
        }
        // The first coupon starts checked, so confirming without touching the list applies it.
        if (mCoupons != null &&mCoupons.size() != 0){
            Button firstcouponBtn = mCoupons.get(0).getCouponBtn();
            if (firstcouponBtn != null){
                firstcouponBtn.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_discount_item_select"));
                mCoupons.get(0).setCouponBtnCheck(true);
            }
            mTvFinalAmount.setText("¥"+(gfPayInfo.getAmount()-mCoupons.get(0).getDiscount()));
            mTvDiscount.setText("¥"+mCoupons.get(0).getDiscount());
        }
        mLayoutContiner.addView(layout);
    }

}
