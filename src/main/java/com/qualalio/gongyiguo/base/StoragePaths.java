/*
 * Fixed external-storage folders built once when the class loads: an app directory on the external
 * storage root and four subdirectories beneath it.
 */
package com.qualalio.gongyiguo.base;

import android.os.Environment;

public final class StoragePaths
{

    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qianyan";
    public static final String facesDir = StoragePaths.appDir + "/faces";
    public static final String imagesDir = StoragePaths.appDir + "/images";
    public static final String updateDir = StoragePaths.appDir + "/update";
    public static final String recordDir = StoragePaths.appDir + "/record";

}
