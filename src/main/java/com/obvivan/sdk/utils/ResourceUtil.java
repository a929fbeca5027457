/*
 * Looks up resource identifiers by name at runtime instead of through compile-time R constants.
 * Each method passes a fixed resource type to Resources.getIdentifier and searches only the
 * calling context's own package. A name that matches nothing yields 0, which callers must check
 * before inflating or loading anything.
 */
package com.obvivan.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

    /**
     * Pass the bare resource name as it appears after R.layout, not a file name with an extension;
     * for example "main" finds layout/main.
     */
    public static int getLayoutId(Context context, String layoutName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(layoutName, "layout",
                context.getPackageName());
    }

    public static int getStringId(Context context, String stringName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(stringName, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        Resources resources = context.getResources();

        return resources.getIdentifier(drawableName, "drawable",
                context.getPackageName());
    }

    public static int getAnimId(Context context, String animName) {
        Resources resources = context.getResources();

        return resources.getIdentifier(animName, "anim",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(styleName, "style",
                context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(colorName, "color", context.getPackageName());
    }

    /**
     * Returns the identifier of an array resource, not the array itself; read its contents through
     * Resources, for example with getStringArray.
     */
    public static int getArray(Context context, String arrayName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(arrayName, "array", context.getPackageName());
    }

    public static int getRawId(Context context, String rawName) {
        Resources resources = context.getResources();

        return resources.getIdentifier(rawName, "raw", context.getPackageName());
    }

}
