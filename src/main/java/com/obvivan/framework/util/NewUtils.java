/*
 * Static Android helpers with no shared state: reading manifest meta-data and a channel code from
 * it, regex checks on text input, small alert dialogs, toast restyling, ShapeDrawables with
 * rounded corners, bitmap scaling, an installed-package check, and screen size and density
 * queries. getAppkeyChannelCode reads through getMetaData, showMsgDialog closes its Activity
 * through getActivity, and setToastStyle draws its background with createRoundCornerShapeDrawable;
 * the other methods stand alone.
 */
package com.obvivan.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class NewUtils {

	/**
	 * 获取metadata数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// GET_META_DATA is needed for the metaData Bundle to be filled; any failure in the
			// lookup is caught and turns into null.
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting
			// NullPointerException lands in the catch and null is returned.
			Object value = appInfo.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	
	/**
	 * 获取渠道ID
	 * @param context
	 * @return
	 */
	public static int getAppkeyChannelCode(Context context){
		// A missing value gives 0; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		String channelId=getMetaData(context,"appkeychannelId");
		if(channelId!=null)
			return Integer.valueOf(channelId);
		return 0;
	}
	
	/**
	 * 匹配非中文字符
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isRightInput(String input) {
		if (TextUtils.isEmpty(input))
			return false;
		// With no quantifier, and matches() covering the whole string, this is true only for input
		// of exactly one character outside U+4E00–U+9FA5: "a" gives true, while "ab" and "中" give
		// false.
		String nonChinese = "[^\u4e00-\u9fa5]";
		return input.matches(nonChinese);
	}

	/**
	 * 是否为中文字符
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isChinese(String input) {
		if (TextUtils.isEmpty(input))
			return false;
		// The + together with matches() requires every character to lie in U+4E00–U+9FA5: "中文"
		// passes, "中a" fails.
		String chinese = "[\\u4e00-\\u9fa5]+";
		return input.matches(chinese);
	}

	/**
	 * 是否为手机号
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isMobileNO(String input) {
		if (TextUtils.isEmpty(input))
			return false;
		// Exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits;
		// "13812345678" passes, while "16812345678" and any 12-digit input fail.
		String mobileNumber = "[1][34578]\\d{9}";
		return input.matches(mobileNumber);
	}

	/**
	 * 显示保存提示框
	 * 
	 * @param context
	 */
	public static void showSaveDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView textView = new TextView(context);
		textView.setText("温馨提示");
		textView.setTextSize(20);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setPadding(10, 20, 10, 10);
		textView.setGravity(Gravity.CENTER);
		builder.setCustomTitle(textView);
		builder.setMessage("以防遗忘账号密码,是否需要保存到相册?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Both buttons only dismiss the dialog, and the caller is not told which one was pressed.
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * 显示温馨提示
	 * 
	 * @param context
	 */
	public static void showDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("      温馨提示");
		builder.setMessage("您当前登录的游客账号,请尽快绑定手机,以防游戏记录丢失!");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		builder.show();
	}
	
	public static void showMsgDialog(final Context ctx,String msg){
		new AlertDialog.Builder(ctx)
        .setTitle("支付结果")
        .setMessage(msg)
        .setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // Dismissing also finishes the Activity, reached by casting ctx in
                        // getActivity, so ctx must be an Activity.
                        getActivity(ctx).finish();
                    }
                }).show();
        
	}
	public static Activity getActivity(Context context){
		// A plain cast: any Context that is not an Activity, such as an application context,
		// throws ClassCastException.
		return (Activity)context;
	}
	/**
	 * 修改Toast 样式
	 * @param toast
	 */
	public static void setToastStyle(Toast toast) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		// The background uses radius 18 and inset 0; the next line makes the black fill about half
		// transparent, with alpha 127 out of 255.
		toast.getView().setBackground(createRoundCornerShapeDrawable(18, 0, Color.BLACK));
		toast.getView().getBackground().setAlpha(127);
		
		// Assumes the toast's view is a LinearLayout whose first child is the message TextView; a
		// view laid out any other way throws ClassCastException.
		TextView textView=(TextView) ((LinearLayout) toast.getView()).getChildAt(0);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(18);

	}
	/**
	 * 创建圆角形状Drawable
	 * @param round 圆角度
	 * @param width 边框粗细
	 * @param frameColor 边框颜色
	 * @return
	 */
	public static ShapeDrawable createRoundCornerShapeDrawable(float round,float width,int frameColor) {
		// RoundRectShape takes eight radii, an x,y pair per corner in the order top-left,
		// top-right, bottom-right, bottom-left, so all four corners get round here; inset gives
		// the inner rectangle's distance from each edge.
		float[] outerR = new float[] { round, round, round, round, round, round, round, round };
		float[] inset = new float[] { width, width, width, width };
		float[] innerR = new float[] { round, round, round, round, round, round, round, round };
		ShapeDrawable boxDrawable=new ShapeDrawable(new RoundRectShape(outerR, new RectF(inset[0], inset[1], inset[2], inset[3]), innerR));
		boxDrawable.getPaint().setColor(frameColor);
		return boxDrawable;
	}
	
	/**
	 * 创建左边是弧度形状Drawable
	 * @param round 圆角度
	 * @param width 边框粗细
	 * @param frameColor 边框颜色
	 * @return
	 */
	public static ShapeDrawable createLeftRoundCornerShapeDrawable(float round,float width,int frameColor) {
		// Only the top-left and bottom-left pairs are non-zero, so just the left side is rounded.
		float[] outerR = new float[] { round, round, 0,0,0,0, round, round };
		float[] inset = new float[] { width, width, width, width };
		float[] innerR = new float[] { round, round, 0,0,0,0, round, round };
		ShapeDrawable boxDrawable=new ShapeDrawable(new RoundRectShape(outerR, new RectF(inset[0], inset[1], inset[2], inset[3]), innerR));
		boxDrawable.getPaint().setColor(frameColor);
		return boxDrawable;
	}
	
	/**
	 * 创建右边是弧度形状Drawable
	 * @param round 圆角度
	 * @param width 边框粗细
	 * @param frameColor 边框颜色
	 * @return
	 */
	public static ShapeDrawable createRightRoundCornerShapeDrawable(float round,float width,int frameColor) {
		// Mirror of the left version: only the top-right and bottom-right pairs carry the radius.
		float[] outerR = new float[] {0, 0,round, round, round, round,0, 0};
		float[] inset = new float[] { width, width, width, width };
		float[] innerR = new float[] { 0, 0,round, round, round, round,0, 0 };
		ShapeDrawable boxDrawable=new ShapeDrawable(new RoundRectShape(outerR, new RectF(inset[0], inset[1], inset[2], inset[3]), innerR));
		boxDrawable.getPaint().setColor(frameColor);
		return boxDrawable;
	}
	
	
	/**
	 * 压缩Bitmap
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap ReduceBitmap(Bitmap bitmap, double width,
			double height) {
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The scale comes from the target width alone and is applied to both axes, which keeps the
		// aspect ratio; height is never read. A 400x300 bitmap with width 200 gives a scale of 0.5
		// and a 200x150 result.
		float scale = (float) width / bitmapWidth;
		matrix.postScale(scale, scale);
		// Passing the full source size along with the matrix makes createBitmap return a scaled
		// copy; true turns on filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight,
				matrix, true);
	}

	/**
	 * 将Bitmap转换为BitmapDrawable
	 * @param bitmap
	 * @return
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * 检测设备是否安装微信
	 * @param context
	 * @return
	 */
	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (packageInfos != null) {
			// Compares each installed package name with a fixed one and returns on the first
			// match; a null list or no match gives false.
			for (int i = 0; i < packageInfos.size(); i++) {
				String packageName = packageInfos.get(i).packageName;
				if (packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 未实现，始终返回 null
	 * @param drawable
	 * @return null
	 */
	public static Bitmap bitmapToDrawable(Drawable drawable) {
		return null;
	}
	/**
	 * 判断当前设备是手机还是平板
	 * @param context
	 * @return 平板返回 True，手机返回 False
	 */
	public static boolean isPad(Context context) {

		// The mask keeps only the size bits; LARGE and XLARGE count as a tablet, SMALL and NORMAL
		// as a phone.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				 >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	
	}
	/**
	 * 获取屏幕密度
	 * @param context
	 * @return
	 */
	public static int getScreenDPI(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics() ;
		// densityDpi is the dots-per-inch bucket, for example 160 at baseline density.
		return dm.densityDpi;
	}

}
