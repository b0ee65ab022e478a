package com.sytalor.sosbutton.utils;

import android.content.Context;

public class CroppedPhoto {

    /**
     * The path of the cropped avatar photo (PhotoFiles.cachePhotoUri), the file the avatar upload
     * sends. Returns null for a null context.
     */
    public static String getPath(Context context) {
        if (context == null) {
            return null;
        }
        return PhotoFiles.cachePhotoUri(context).getPath();
    }
}
