package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.view.View;

import com.sytalor.sosbutton.R;

public class SnackbarBuilder {

    /**
     * textRes and descriptionRes are resolved to strings here, while iconRes and buttonTextRes are
     * passed on as ids. Context must not be null.
     */
    public static d.b.a.b createSnackbar(Context context, View snackbarPlacement, int textRes, int descriptionRes, int iconRes, int buttonTextRes) {

        d.b.a.b snackbar = d.b.a.b.k(
                snackbarPlacement,
                context.getString(textRes),
                context.getString(descriptionRes)
        );

        snackbar.m(iconRes);
        snackbar.o(0.96f);
        snackbar.p(R.color.green_100);
        snackbar.d(1f);
        snackbar.g(R.color.green_100);
        snackbar.w(true);
        snackbar.t(false);
        snackbar.b(true);
        snackbar.j(true);
        snackbar.s(buttonTextRes);

        return snackbar;
    }
}
