/*
 * Shows short error or info messages, either as dialogs with one OK button or as short toasts.
 * Every entry point returns quietly on a null context. The dialog variants all funnel into
 * showDialog. The text variants first pass their text through NotificationTexts.normalizeText.
 * Nothing is shown when the context is a BaseActivity that reports it is no longer alive.
 */
package com.sytalor.sosbutton.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;

public class DialogUtils {

    public static void showErrorRes(Context context, int stringRes) {
        if (context == null) {
            return;
        }
        String text = context.getString(stringRes);
        showDialog(context, R.string.title_error, text);
    }

    public static void showErrorText(Context context, String text) {
        if (context == null) {
            return;
        }
        // The text is cleaned and recased here, so for example "NETWORK ERROR" is shown as
        // "Network error".
        text = NotificationTexts.normalizeText(text);
        showDialog(context, R.string.title_error, text);
    }

    public static void showInfoRes(Context context, int stringRes) {
        if (context == null) {
            return;
        }
        String text = context.getString(stringRes);
        showDialog(context, R.string.title_info, text);
    }

    public static void showDialog(Context context, int titleStringRes, String text) {
        if (context == null) {
            return;
        }
        try {
            // Only BaseActivity contexts can be checked for liveness. Any other context goes
            // straight to the builder.
            if (context instanceof BaseActivity && !((BaseActivity) context).isActivityAlive()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titleStringRes);
            builder.setMessage(text);
            // The OK button only dismisses the dialog and gives no callback to the caller.
            builder.setPositiveButton(R.string.BUTTON_OK, (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInfoText(Context context, String text) {
        if (context == null) {
            return;
        }
        text = NotificationTexts.normalizeText(text);
        showDialog(context, R.string.title_info, text);
    }

    public static void showToast(Context context, int stringRes) {
        if (context == null) {
            return;
        }
        try {
            // This repeats the liveness check from showDialog, so toasts are also skipped for an
            // activity that is no longer alive.
            if (context instanceof BaseActivity && !((BaseActivity) context).isActivityAlive()) {
                return;
            }
            String text = context.getString(stringRes);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
