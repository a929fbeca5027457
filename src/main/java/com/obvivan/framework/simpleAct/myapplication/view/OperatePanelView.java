/*
 * Builds a white, rounded, vertical panel of clickable option blocks for a dialog, with divider
 * images between them. Each block shows a title over a description. Tapping a block reports a
 * fixed event code through the supplied IEvent and then dismisses the dialog. The switch-account,
 * blocking-logout and logout options also clear the shared static LoginManager.isLogin flag. The
 * order of the addView calls fixes the on-screen order of the options. The blocking-logout option
 * and its divider are added only when AppInfo.getActivitiesClass returns a class with one specific
 * fully qualified name. getLineView supplies a new divider view for each gap.
 */
package com.obvivan.framework.simpleAct.myapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivan.framework.simpleAct.myapplication.callback.IEvent;
import com.obvivan.framework.simpleAct.myapplication.data.IPictureData;
import com.obvivan.framework.simpleAct.myapplication.manager.LoginManager;
import com.obvivan.framework.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class OperatePanelView extends LinearLayout {

    /**
     * The dialog and iEvent are captured by every option's click handler and used without null
     * checks, so both must be non-null before any option is tapped.
     */
    public OperatePanelView(Context context,Dialog dialog , IEvent iEvent) {
        super(context);
        initView(dialog,iEvent);
    }

    private void initView(final Dialog dialog , final IEvent iEvent) {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The 20 dp side margins inset the white panel from the dialog's edges.
        layoutParams.rightMargin = IndexView.dpToPx(getContext(),20);
        layoutParams.leftMargin = IndexView.dpToPx(getContext(),20);
        setLayoutParams(layoutParams);

        // 确定Dialog View 的精准样式
        // 圆角
        int radius  = IndexView.dpToPx(getContext(),8);
        // The eight values give an x and a y radius of 8 dp for each of the four corners.
        float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.WHITE);
        drawable.getPaint().setStyle(Paint.Style.FILL);

        // Below API 16 the panel gets no white rounded background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setBackground(drawable);
        }

        setOrientation(LinearLayout.VERTICAL);
        int padding = IndexView.dpToPx(getContext(),10);
        // Bottom padding is 0 because the final divider's 10 dp bottom margin supplies that space.
        setPadding(padding, padding, padding, 0);

        // 测试数据
        {
            // Each option is a vertical block with a 15 sp black title above an 11 sp gray
            // description. The click listener sits on the whole block, so tapping anywhere in it
            // triggers the option.
            LinearLayout block = new LinearLayout(getContext());
            LayoutParams blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            block.setOrientation(VERTICAL);
            block.setLayoutParams(blockParams);

            {
                // 标题
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);

                textView.setText("测试数据");
                textView.setTextColor(Color.BLACK);

                textView.setTextSize(15);
                block.addView(textView);

                TextView des = new TextView(getContext());

                des.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                des.setText("记录检测SDK的接口是否被调用。");
                des.setTextColor(Color.GRAY);
                des.setTextSize(11);
                block.addView(des);


                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports code 4 and then closes the dialog; this option leaves
                        // LoginManager.isLogin unchanged.
                        iEvent.callEvent(4,null,null);

                        dialog.dismiss();
                    }
                });

                addView(block);

            }

        }

        {

            // getLineView returns a new ImageView on every call. That is required because a view
            // can be added to only one parent.
            addView(getLineView());
        }


        // 切换退出窗口
        {
            LinearLayout block = new LinearLayout(getContext());
            LayoutParams blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            block.setOrientation(VERTICAL);
            block.setLayoutParams(blockParams);
            {
                // 标题
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);

                textView.setText("切换退出窗口");
                textView.setTextColor(Color.BLACK);

                textView.setTextSize(15);
                block.addView(textView);

                TextView des = new TextView(getContext());

                des.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                des.setText("设置渠道是否有退出框，当渠道有退出框时，退出显示渠道的退出框，没有则显示游戏的退出框。");
                des.setTextColor(Color.GRAY);
                des.setTextSize(11);
                block.addView(des);


                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports code 5; the login state is left untouched here too.
                        iEvent.callEvent(5,null,null);

                        dialog.dismiss();
                    }
                });
                addView(block);
            }
        }

        {
            addView(getLineView());
        }

        {

            LinearLayout block = new LinearLayout(getContext());
            LayoutParams blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            block.setOrientation(VERTICAL);
            block.setLayoutParams(blockParams);

            {
                // 标题
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);

                textView.setText("切换帐号");
                textView.setTextColor(Color.BLACK);

                textView.setTextSize(15);
                block.addView(textView);

                TextView des = new TextView(getContext());

                des.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                des.setText("弹出登录界面框，切换帐号成功后，发送登录成功的通知，游戏应跳转到进入游戏的界面，使用新帐号重新进入游戏。");
                des.setTextColor(Color.GRAY);
                des.setTextSize(11);
                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 6 is reported first and the shared flag is cleared afterwards, so a
                        // handler that reads LoginManager.isLogin during callEvent still sees the
                        // old value.
                        iEvent.callEvent(6,null,null);

                        // 使帐号登录标识修改
                        LoginManager.isLogin = false;

                        dialog.dismiss();
                    }
                });
                block.addView(des);
            }
            addView(block);
            // This option's divider is added inside its own scope, right after the block.
            addView(getLineView());
        }

      {

            LinearLayout block = new LinearLayout(getContext());
            LayoutParams blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            block.setOrientation(VERTICAL);
            block.setLayoutParams(blockParams);

            {
                // 标题
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);

                textView.setText("阻塞游戏界面注销界面");
                textView.setTextColor(Color.BLACK);

                textView.setTextSize(15);
                block.addView(textView);

                TextView des = new TextView(getContext());

                des.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                des.setText("弹出注销账号界面会暂停游戏运行，注销帐号成功后，发送注销成功的通知，游戏应跳转到进入游戏的界面，使用新帐号重新进入游戏。");
                des.setTextColor(Color.GRAY);
                des.setTextSize(11);
                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports code 7 and then clears the login flag, in the same order as the
                        // switch-account option.
                        iEvent.callEvent(7,null,null);

                        // 使帐号登录标识修改
                        LoginManager.isLogin = false;

                        dialog.dismiss();
                    }
                });
                block.addView(des);
                // The list passed to AppInfo.getActivitiesClass holds only this view's own class.
                // The result is then scanned by fully qualified class name.
                List<Class> classes = new ArrayList<>();
                classes.add(this.getClass());

                List<Class> activityClass = AppInfo.getActivitiesClass(classes);

                // 仅当应用中存在simpleActivity时才显示该选项
                if(activityClass != null ){
                    for(int i = 0 ; i < activityClass.size() ;i ++){
                        if(activityClass.get(i).getName().equals("com.obvivan.framework.simpleAct.simpleActivity")){
                            // Each match adds the block and a divider. Android lets a view have
                            // only one parent, so a second match of the same name would make this
                            // addView throw IllegalStateException.
                            addView(block);

                            addView(getLineView());
                        }
                    }
                }

            }
        }


        {

            LinearLayout block = new LinearLayout(getContext());
            LayoutParams blockParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            block.setOrientation(VERTICAL);
            block.setLayoutParams(blockParams);


            {
                // 标题
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);

                textView.setText("注销");
                textView.setTextColor(Color.BLACK);

                textView.setTextSize(15);
                block.addView(textView);

                TextView des = new TextView(getContext());

                LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // An extra 10 dp under the last description separates it from the closing divider.
                desParams.bottomMargin = IndexView.dpToPx(getContext(),10);

                des.setLayoutParams(desParams);

                des.setText("点击后将注销当前的帐号，发送注销成功的通知。");
                des.setTextColor(Color.GRAY);
                des.setTextSize(11);
                block.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reports code 3 for logout, then clears the login flag before the dialog
                        // closes.
                        iEvent.callEvent(3,null,null);

                        LoginManager.isLogin = false;

                        dialog.dismiss();
                    }
                });
                block.addView(des);
            }
            addView(block);
        }

            // This closing divider follows the logout block; its bottom margin stands in for the
            // panel's zero bottom padding.
            addView(getLineView());
    }

    /**
     * 获取分割线
     */
    private View getLineView() {
        // 获取分隔线
        byte[] lineBytes = Base64.decode(IPictureData.LINE, Base64.DEFAULT);
        // The bitmap is decoded again on every call.
        Bitmap lineBitmap = BitmapFactory.decodeByteArray(lineBytes, 0, lineBytes.length);

        // The view shows the decoded divider bitmap. decodeByteArray returns null when the bytes
        // cannot be decoded, and the view then shows no image.
        ImageView imageView = new ImageView(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10 dp above and below each divider space the options apart from their neighbours.
        params.bottomMargin = IndexView.dpToPx(getContext(),10);
        params.topMargin = IndexView.dpToPx(getContext(),10);

        imageView.setLayoutParams(params);

        imageView.setImageBitmap(lineBitmap);
        // FIT_XY stretches the bitmap to the view's full match-parent width, so even a narrow
        // source image spans the panel.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        return imageView;
    }
}
