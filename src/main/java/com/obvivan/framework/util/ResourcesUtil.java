/*
 * Looks up Android resource IDs by type and name in the app's own package, and loads PNG images
 * from a fixed folder on external storage into bitmaps and drawables. Every ID getter funnels into
 * one private lookup that logs when a name does not resolve, so a returned 0 means the resource is
 * missing. The image loaders first check that external storage is mounted and that the file
 * exists, and return null otherwise. One loader family adds a fixed prefix to the file name and
 * rescales by density; the other decodes the plain file name at its native size.
 */
package com.obvivan.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

public final class ResourcesUtil {
    public static final String MIPMAP = "mipmap";
    public static final String STRING = "string";
    public static final String STYLE = "style";
    public static final String ANIM = "anim";
    public static final String DRAWABLE = "drawable";
    public static final String LAYOUT = "layout";
    public static final String ID = "id";
    public static final String COLOR = "color";
    public static final String DIMEN = "dimen";

    /**
     * Resolves against context.getPackageName(), so only resources of the calling app's package
     * are found. getIdentifier yields 0 when nothing matches, and that 0 is still returned after
     * the log line; passing it to a Resources getter will throw.
     */
    private static int getResourcesIdByName(Context context, String type, String name){
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id==0){
            Log.e("ObviVanSDK", name +"资源文件读取不到！");
        }
        return id;
    }

    public static int getAnimId(Context context, String name){
        return getResourcesIdByName(context, ANIM, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourcesIdByName(context, DRAWABLE, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourcesIdByName(context, LAYOUT, name);
    }

    public static int getViewID(Context context, String name) {
        return getResourcesIdByName(context, ID, name);
    }

    public static int getColorId(Context context, String name) {
        return getResourcesIdByName(context, COLOR, name);
    }

    /**
     * The ID is resolved against the activity's package but read through the base context's
     * Resources. A missing color name gives ID 0, which makes getColorStateList throw.
     */
    public static ColorStateList getColorState(Activity activity, String name) {
        Resources resource = activity.getBaseContext().getResources();
        return resource.getColorStateList(getColorId(activity, name));
    }

    public static int getDimenId(Context context, String name) {
        return getResourcesIdByName(context, DIMEN, name);
    }

    public static int getMipmapId(Context context,String name) {
        return getResourcesIdByName(context, MIPMAP, name);
    }

    public static int getStringId(Context context,String name) {
        return getResourcesIdByName(context, STRING, name);
    }

    /**
     * 通过resouse 获取String 字符串
     * */
    public static String getStringFormResouse(Context context,String name){
        // There is no guard on a 0 ID, so an unknown name is logged and then Resources.getString
        // throws NotFoundException instead of returning null.
        int id = getResourcesIdByName(context, STRING, name);
        return context.getResources().getString(id);
    }
    public static int getStyleId(Context context,String name) {
        return getResourcesIdByName(context, STYLE, name);
    }
    
    /**
     * 从外部存储读取图片
     * 
     * @param name
     */
    public static Drawable getDrawable(Context context, String name) {
        // Files are treated as drawn for 160 dpi, so on a 480 dpi screen a 100x100 PNG decodes to
        // 300x300.
        Bitmap bitmap = getBitmap(context, name, DisplayMetrics.DENSITY_MEDIUM);
        if(bitmap != null)
            return new BitmapDrawable(bitmap);
        return null;
    }
    
    public static NinePatchDrawable getNinePatchDrawable(Context context, String name){
        // Uses the unprefixed, unscaled loader, so this looks for name.png, not the prefixed name
        // that the density-aware overload below uses.
        Bitmap bm = ResourcesUtil.getBitmap(name);
        if(bm == null)
            return null;
        // The chunk is present only when the PNG was stored in compiled nine-patch form, and it
        // defines which regions stretch.
        byte[] chunk = bm.getNinePatchChunk();
        // An empty Rect is passed as padding, so the drawable reports zero padding.
        return new NinePatchDrawable(context.getResources(), bm, chunk, new Rect(), null);
    }     
    
    public static NinePatchDrawable getNinePatchDrawable(Context context, String name, int density){
        // The requested density is normalised first, so an unsupported value such as 400 is
        // decoded as if it were 160.
        Bitmap bm = ResourcesUtil.getBitmap(context, name, filterDensity(density));
        if(bm == null)
            return null;
        byte[] chunk = bm.getNinePatchChunk();
        return new NinePatchDrawable(context.getResources(), bm, chunk, new Rect(), null);
    }    
    
    /**
     * Expects the file in a fixed resource folder on external storage, with a fixed prefix before
     * name and .png after it. Setting inDensity and inTargetDensity makes BitmapFactory scale by
     * their ratio: for example, density 240 on a 320 dpi screen turns a 90px wide image into
     * 120px.
     */
    public static Bitmap getBitmap(Context context, String name, int density) {

        // 判断外部存储是否已挂载
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Returns null rather than throwing when storage is absent or only mounted read-only, so
        // every caller must handle null.
        if(!sdCardExist)
            return null;
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        pathBuilder.append(File.separator).append("klwgame").append(File.separator).append("resource");
        pathBuilder.append(File.separator).append("klwsdk_").append(name).append(".png");
        File file = new File(pathBuilder.toString());
        // A missing file also gives null, and decodeFile can itself return null for a file that is
        // not a decodable image.
        if(file.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = density;
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            return BitmapFactory.decodeFile(pathBuilder.toString(), options);
        }
        return null;
    }

    
    /**
     * Context-free variant with no density scaling and no name prefix, so the bitmap keeps its
     * pixel size.
     */
    public static Drawable getDrawable(String name){
        Bitmap bitmap = getBitmap(name);
        if(bitmap != null)
            return new BitmapDrawable(bitmap);
        return null;
    }
    
    /**
     * Makes the same storage checks as the density-aware getBitmap, but looks for name.png
     * directly and decodes it with default options.
     */
    public static Bitmap getBitmap(String name){
        
        // 判断外部存储是否已挂载
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!sdCardExist)
            return null;
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        pathBuilder.append(File.separator).append("klwgame").append(File.separator).append("resource");
        pathBuilder.append(File.separator).append(name).append(".png");
        File file = new File(pathBuilder.toString());
        if(file.exists())
            return BitmapFactory.decodeFile(pathBuilder.toString());
        return null;
    }

    /*
     * 过滤input density
     */
    private static int filterDensity(int density) {
        // Accepts only the buckets 120, 160, 213, 240, 320 and 480 dpi. Anything else, including 0
        // or 640, falls back to 160.
        if (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM
                || density == DisplayMetrics.DENSITY_TV || density == DisplayMetrics.DENSITY_HIGH
                || density == DisplayMetrics.DENSITY_XHIGH || density == DisplayMetrics.DENSITY_XXHIGH) {
            return density;
        }
        return DisplayMetrics.DENSITY_MEDIUM;
    }
}
