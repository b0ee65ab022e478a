package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Where an avatar photo lives while it is taken and cropped: files in the app's cache. The camera
 * gets a content uri from the app's FileProvider (a file uri may not leave the app); the crop
 * result stays a file uri, so it can be read back with its path.
 */
public class PhotoFiles {

    /**
     * The file the camera writes to and the crop reads from, under the given name.
     */
    public static Uri photoUri(Context context, String name) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(context.getCacheDir(), name));
    }

    /**
     * The file the cropped photo is written to.
     */
    public static Uri cachePhotoUri(Context context) {
        return Uri.fromFile(new File(context.getCacheDir(), "croppedPhoto.jpg"));
    }
}
