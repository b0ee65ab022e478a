/*
 * Covers the editor for a physical button on the main screen: the IMEI from a scan result, the
 * owner's phone verified by SMS code on two sub-screens, a photo from the camera then uCrop, and
 * save, edit and delete checked against the server snapshot. answerStarted answers screens started
 * for a result in the order the app started them. saveRefused reads the message of the refusal
 * dialog and dismisses it, so the second test can fill one field at a time and see each check in
 * turn.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.main.MainScreenTest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class EditButtonFragmentTest extends MainScreenTest {

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The screen the app started for a result, answered with OK and data. */
    private Intent answerStarted(String component, Intent data) {
        // Takes the oldest pending start, so calls must follow the order the app started its
        // screens.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Idling lets the result handler run before the caller checks the screen.
        idle();
        return started.intent;
    }

    /** What uCrop hands back: the cropped photo's file. */
    private Intent cropped() throws Exception {
        // A real 40 by 25 JPEG is written, so anything decoding the returned URI finds an image.
        File cropped = new File(app.getCacheDir(), "croppedPhoto.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped));
    }

    /** Opens the editor for a new physical button. */
    private void addPhysical() throws Exception {
        tab(R.id.tab_button);
        waitTop(ButtonsFragment.class);
        click(chooseType().getView().findViewById(R.id.physical));
        waitTop(EditButtonFragment.class);
    }

    private String saveRefused() throws Exception {
        click(R.id.save);
        // The refusal dialog shows asynchronously.
        waitFor(() -> dialog() != null && dialog().isShowing());
        String message = shadowOf(dialog()).getMessage().toString();
        // Dismissing it leaves room for the next save's dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    private JsonObject device() {
        // The account's first device in the server snapshot; each test here holds at most one.
        return server.snapshot(PHONE).getAsJsonArray("devices").get(0).getAsJsonObject();
    }

    @Test
    public void buttonIsAddedWithScannedImeiVerifiedPhoneAndPhotoThenEditedAndDeleted() throws Exception {
        signIn();
        open();
        // Granting up front lets scan and camera start without the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPhysical();
        type(R.id.first_name, "Keys");
        type(R.id.info, "glovebox");

        click(R.id.scan);
        // The IMEI comes back under the SCAN_RESULT extra.
        answerStarted("CaptureActivity", new Intent().putExtra("SCAN_RESULT", "356938035643809"));
        assertEquals("356938035643809", text(R.id.imei));

        click(R.id.phone_input_layout);
        waitTop(EditButtonPhoneFragment.class);
        type(R.id.phone, "0671112233");
        click(R.id.send);
        Fragment code = waitTop(EditButtonPhoneVerificationFragment.class);
        // its view made again, the fragment kept (as on rotation)
        main.getSupportFragmentManager().beginTransaction().detach(code).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(code).commitNow();
        // The code is typed into the view made again; the kept fragment must still submit it, and
        // the server holds it under the number with its country code.
        type(R.id.code, server.lastCode("380671112233"));
        waitTop(EditButtonFragment.class);
        assertEquals("380671112233", text(R.id.phone));
        // After verification no receiver for the SMS action may stay registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("com.sytalor.sosbutton.SmsReceived")));

        click(R.id.avatar_container);
        // The chooser's first item starts the camera, whose result is answered with no data before
        // the crop.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        answerStarted("camera", null);
        answerStarted("crop", cropped());

        click(R.id.save);
        waitTop(ButtonsFragment.class);
        JsonObject keys = device();
        assertEquals("Keys", keys.get("name").getAsString());
        assertEquals("glovebox", keys.get("additional_info").getAsString());
        assertEquals("356938035643809", keys.get("imei").getAsString());
        assertEquals("380671112233", keys.get("user_phone").getAsString());
        // The server keeps the uploaded photo under a /photos/ path.
        assertTrue(keys.get("photo_path").getAsString().startsWith("/photos/"));

        // Waits until the list shows the one new button.
        waitFor(() -> ((RecyclerView) view(R.id.recycler)).getChildCount() == 1);
        click(((RecyclerView) view(R.id.recycler)).getChildAt(0).findViewById(R.id.container));
        waitTop(ButtonsDetailsFragment.class);
        click(R.id.edit);
        waitTop(EditButtonFragment.class);
        assertEquals("Keys", text(R.id.first_name));
        type(R.id.first_name, "Car keys");
        click(R.id.save);
        waitTop(ButtonsDetailsFragment.class);
        // The details screen refreshes asynchronously after the save.
        waitFor(() -> text(R.id.name).equals("Car keys"));
        assertEquals("Car keys", device().get("name").getAsString());

        click(R.id.edit);
        waitTop(EditButtonFragment.class);
        click(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        // the deleted button's screens are left for the tab
        waitFor(() -> top() instanceof ButtonsFragment && main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        waitFor(() -> ((RecyclerView) view(R.id.recycler)).getChildCount() == 0); // a fresh list
        assertEquals(0, server.snapshot(PHONE).getAsJsonArray("devices").size());
    }

    @Test
    public void saveNeedsImeiPhotoNameAndPhoneAndShowsTheServerRefusal() throws Exception {
        signIn();
        // A button holding the IMEI typed later, so the final save clashes; lastCode is saved to
        // show that no new SMS is sent.
        await(repository().registerButton("Keys", "356938035643809", null, null, "physical"));
        String smsCode = server.lastCode(PHONE);
        open();
        addPhysical();
        assertEquals("Enter the button IMEI.", saveRefused());
        type(R.id.imei, "356938035643809");
        assertEquals("Add a photo.", saveRefused());
        // Delivers the crop result straight to the activity under request code 69, without the
        // avatar chooser.
        shadowOf(main).callOnActivityResult(69, Activity.RESULT_OK, cropped());
        assertEquals("Enter a name.", saveRefused());
        type(R.id.first_name, "Spare keys");
        assertEquals("Enter a phone number.", saveRefused());
        // the account's own phone needs no SMS check
        click(R.id.phone_input_layout);
        waitTop(EditButtonPhoneFragment.class);
        type(R.id.phone, "+380501234567");
        click(R.id.send);
        waitTop(EditButtonFragment.class);
        // The plus form of the account's own phone is stored without the plus, as PHONE.
        assertEquals(PHONE, text(R.id.phone));
        // An unchanged last code shows that no SMS was requested.
        assertEquals(smsCode, server.lastCode(PHONE));
        // Only once every local check passes does the server's refusal show.
        assertEquals("This IMEI is already added.", saveRefused());
        assertEquals(1, server.snapshot(PHONE).getAsJsonArray("devices").size());
    }
}
