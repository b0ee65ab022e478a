package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.sytalor.sosbutton.R;

public class TapTargetBuilder {

    /**
     * titleRes and descriptionRes are resolved to strings here, while id and targetRadius are
     * passed on as they are. Context must not be null.
     */
    public static TapTarget createTapTarget(Context context, View target, int titleRes, int descriptionRes, int id, int targetRadius) {

        TapTarget tapTarget = TapTarget.forView(
                target,
                context.getString(titleRes),
                context.getString(descriptionRes)
        );

        tapTarget.id(id);
        tapTarget.outerCircleAlpha(0.96f);
        tapTarget.outerCircleColor(R.color.green_100);
        tapTarget.descriptionTextAlpha(1f);
        tapTarget.dimColor(R.color.green_100);
        tapTarget.transparentTarget(true);
        tapTarget.tintTarget(false);
        tapTarget.cancelable(true);
        tapTarget.drawShadow(true);
        tapTarget.targetRadius(targetRadius);

        return tapTarget;
    }
}
