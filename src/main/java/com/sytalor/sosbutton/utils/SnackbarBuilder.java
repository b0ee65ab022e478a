package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.sytalor.sosbutton.R;

public class SnackbarBuilder {

    /**
     * textRes and descriptionRes are resolved to strings here, while iconRes and buttonTextRes are
     * passed on as ids. Context must not be null.
     */
    public static TapTarget createSnackbar(Context context, View snackbarPlacement, int textRes, int descriptionRes, int iconRes, int buttonTextRes) {

        TapTarget snackbar = TapTarget.forView(
                snackbarPlacement,
                context.getString(textRes),
                context.getString(descriptionRes)
        );

        snackbar.id(iconRes);
        snackbar.outerCircleAlpha(0.96f);
        snackbar.outerCircleColor(R.color.green_100);
        snackbar.descriptionTextAlpha(1f);
        snackbar.dimColor(R.color.green_100);
        snackbar.transparentTarget(true);
        snackbar.tintTarget(false);
        snackbar.cancelable(true);
        snackbar.drawShadow(true);
        snackbar.targetRadius(buttonTextRes);

        return snackbar;
    }
}
