/*
 * Opens the virtual-button path from the button tab and checks the generated link code: shown as
 * two groups of three digits with a QR image and an expiry, copied to the clipboard with a toast,
 * and shared through a chooser. Once the share target's broadcast closes the screen, the code is
 * posted to the server's code-login endpoint to show that it signs another device in.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GenerateCodeFragmentTest extends MainScreenTest {

    @Test
    public void linkCodeIsShownAsTextAndQrCopiedAndShared() throws Exception {
        signIn();
        open();
        tab(R.id.tab_button);
        waitTop(ButtonsFragment.class);
        click(chooseType().getView().findViewById(R.id.virtual));
        waitTop(GenerateCodeFragment.class);
        // Waits until the code arrives and is formatted.
        waitFor(() -> text(R.id.code).matches("\\d{3} - \\d{3}"));
        // Dropping the separator leaves the six digits that are copied and shared.
        String code = text(R.id.code).replace(" - ", "");
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.qr_code_img)).getDrawable()).getBitmap());
        assertTrue(text(R.id.expiration_time).length() > 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied.", ShadowToast.getTextOfLatestToast());

        click(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Install the app: https://alerts.example and enter the code " + code, share.getStringExtra(Intent.EXTRA_TEXT));
        // the chosen target is reported by broadcast, and the screen closes
        Thread.sleep(310);
        app.sendBroadcast(new Intent(Intent.ACTION_SEND));
        waitTop(ButtonsFragment.class);
        // another phone signs in with the code
        assertEquals(200, status("POST", "v2/login/code", "", "{\"code\":\"" + code + "\",\"device_identifier\":\"other\"}"));
    }
}
