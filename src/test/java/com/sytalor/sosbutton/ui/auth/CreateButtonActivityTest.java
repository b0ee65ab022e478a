/*
 * Exercises the create-button screen's photo flow. photoFrom opens the source dialog and returns
 * the intent it launches; crop writes the PNG bytes where the uCrop intent asks, then answers OK
 * with that location. One test takes a camera photo and saves a button, which must become the
 * account's main device and lead to the demo. The other checks that saving with no photo, or with
 * the cropped file deleted, shows an error and that a new crop then saves a single button with a
 * photo.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first button: name, info, a photo taken or picked and cropped, then saved and routed. */
public class CreateButtonActivityTest extends ScreenTest {

    /**
     * Bytes written as each cropped photo, so the upload has a file to send.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /** Taps the photo and picks a source in the dialog; returns the screen it opens. */
    private Intent photoFrom(Activity screen, int item) throws Exception {
        tap(screen, R.id.avatar_container);
        // Item 0 leads to the camera and item 1 to a chooser, as the tests assert on the returned
        // intents.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return next(screen);
    }

    /** uCrop writes the cropped photo and answers with where it is. */
    private static File crop(Activity screen, Intent crop) throws Exception {
        // The output location comes from the crop intent, and the file is written there before the
        // result is delivered so the screen finds it.
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        return new File(out.getPath());
    }

    @Test
    public void aTakenAndCroppedPhotoIsSavedWithTheButtonThenTheDemoFollows() throws Exception {
        login(PHONE);
        Activity screen = open(CreateButtonActivity.class, null);
        assertEquals(PHONE, ((TextView) screen.findViewById(R.id.phone)).getText().toString());
        tap(screen, R.id.avatar_container);
        // The first tap leads to the permission request that grant answers; photoFrom then taps
        // again to reach the dialog.
        grant(screen);
        Intent camera = photoFrom(screen, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with no data intent still goes on to a crop intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        crop(screen, next(screen));
        // The empty-avatar placeholder hides once a photo is set.
        assertEquals(View.GONE, screen.findViewById(R.id.avatar_empty).getVisibility());

        type(screen, R.id.first_name, "Grandma");
        type(screen, R.id.info, "Blue coat");
        tap(screen, R.id.save);
        assertEquals("DemoSosActivity", nextName(screen));
        JsonObject snapshot = server.snapshot(PHONE);
        JsonObject button = snapshot.getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("Grandma", button.get("name").getAsString());
        assertEquals("Blue coat", button.get("additional_info").getAsString());
        assertTrue(button.get("photo_path").getAsString().startsWith("/photos/"));
        // The new button becomes the account's main device, both on the server and in the local
        // account.
        assertEquals(button.get("id").getAsString(), snapshot.getAsJsonObject("account").getAsJsonObject("app").get("main_device_id").getAsString());
        assertTrue(repository().getAccount().hasMainDeviceId());
    }

    @Test
    public void withoutAPhotoNothingIsSavedAndAFailedUploadIsRetriedOnTheSameButton() throws Exception {
        login(PHONE);
        Activity screen = open(CreateButtonActivity.class, null);
        type(screen, R.id.first_name, "Grandma");
        tap(screen, R.id.save);
        assertEquals(text(R.string.TEXTFIELD_BUTTON_USER_AVATAR_IS_EMPTY), dialog());
        assertEquals(0, server.snapshot(PHONE).getAsJsonArray("devices").size());

        // With permissions granted up front, the first tap in photoFrom reaches the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = photoFrom(screen, 1);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next(screen);
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertTrue(crop(screen, crop).delete()); // the cropped file is gone before the upload
        tap(screen, R.id.save);
        // The failed upload shows the save error and keeps the screen open.
        waitFor(() -> text(R.string.ALERT_SAVE_USER_DATA_ERROR).equals(dialog()));
        assertFalse(screen.isFinishing());

        // Cropping again rewrites the file at the same output location, and the second save must
        // not add another button.
        crop(screen, crop);
        tap(screen, R.id.save);
        assertEquals("DemoSosActivity", nextName(screen));
        // Still one device: the retry reuses the button from the failed attempt.
        assertEquals(1, server.snapshot(PHONE).getAsJsonArray("devices").size());
        assertFalse(server.snapshot(PHONE).getAsJsonArray("devices").get(0).getAsJsonObject().get("photo_path").isJsonNull());
    }
}
