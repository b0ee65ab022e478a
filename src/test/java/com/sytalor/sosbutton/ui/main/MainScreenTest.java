package com.sytalor.sosbutton.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sytalor.sosbutton.AppTest;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.dialogs.ChooseButtonTypeDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen as a user drives it: signed in by SMS code against the server stand-in, then
 * MainActivity opened, its views clicked and typed into.
 */
public abstract class MainScreenTest extends AppTest {

    protected static final String PHONE = "380501234567"; // as the login screen sends it
    protected MainActivity main;


    /** Signs in by SMS code, as the login screens do. */
    protected void signIn() throws Exception {
        login(PHONE);
    }

    /** Opens the main screen (location granted, so SOS shows without the permission step). */
    protected MainActivity open() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on top of the container. */
    protected Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected <F extends Fragment> F waitTop(Class<F> type) throws Exception {
        waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    protected <V extends View> V view(int id) {
        return top().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** One text of each row of the top screen's list, in the list's order. */
    protected List<String> rows(int textId) {
        RecyclerView list = view(R.id.recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** A click, after the screens' 300 ms guard against repeated clicks. */
    protected void click(View view) throws Exception {
        Thread.sleep(310);
        view.performClick();
        idle();
    }

    protected void click(int id) throws Exception {
        click(view(id));
    }

    /** Taps the buttons list's plus; the dialog that asks for the new button's type. */
    protected ChooseButtonTypeDialog chooseType() throws Exception {
        click(R.id.plus);
        return (ChooseButtonTypeDialog) main.getSupportFragmentManager().findFragmentByTag("ChooseButtonTypeDialog");
    }

    protected void tab(int id) throws Exception {
        click(main.findViewById(id));
    }

    /** The latest alert shown, not counting the progress dialog. */
    protected AlertDialog dialog() {
        AlertDialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) latest = (AlertDialog) dialog;
        }
        return latest;
    }

    /** Taps a button of the latest alert dialog and waits until the dialog is gone. */
    protected void answer(int which) throws Exception {
        AlertDialog dialog = dialog();
        dialog.getButton(which).performClick();
        idle();
    }

    /** The server stand-in's answer code for a call made with the given access token. */
    protected int status(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sosbutton.server") + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode();
    }
}
