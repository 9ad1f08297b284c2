package com.dorrevik.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resolves resource ids by name at runtime. {@link #init(Context)} must run
 * before any of the nested resource classes is loaded.
 */
public final class R {
    static Resources resources;
    static String packageName;

    static String animType = "anim";
    static String attrType = "attr";
    static String colorType = "color";
    static String stringType = "string";
    static String drawableType = "drawable";
    static String dimenType = "dimen";
    static String idType = "id";
    static String layoutType = "layout";
    static String rawType = "raw";
    static String styleType = "style";

    public static void init(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }
}
