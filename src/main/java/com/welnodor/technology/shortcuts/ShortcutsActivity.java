package com.welnodor.technology.shortcuts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.exported.HibernateActivity;
import com.welnodor.technology.exported.HibernateThenSleepActivity;
import com.welnodor.technology.utils.UiUtil;

import stylistapp.killapps.appclosestopper.R;

/**
 * Offers the two home-screen shortcuts in a list dialog and asks the launcher to pin the chosen
 * one. Closing the dialog, by a choice or by cancelling, closes the screen.
 */
public class ShortcutsActivity extends AppCompatActivity {

    public static String TAG = "ShortcutsActivity";

    @Override
    public void attachBaseContext(Context base) {
        // Wrapped before the base is attached, so every string this screen loads uses the language
        // from the settings.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme goes on before super.onCreate, while the window can still take it.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        // The array order must match which in the click listener: 0 is hibernate, anything else is
        // hibernate and sleep.
        final String[] labels = new String[]{
                getString(R.string.shortcut_hibernate),
                getString(R.string.shortcut_hibernateAndSleep)};

        // The activity sets no layout of its own, so the dialog is the whole screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.uiMenu_createShortcut)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Each shortcut id stays fixed, and the launcher tells pinned
                            // shortcuts apart by id.
                            pinShortcut("hibernate", labels[0], HibernateActivity.class);
                        } else {
                            pinShortcut("hibernateAndSleep", labels[1], HibernateThenSleepActivity.class);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs after a choice as well as on cancel, so the screen never stays
                        // open without its dialog.
                        finish();
                    }
                })
                .show();
    }

    /**
     * The launcher shows its own confirmation; false means it cannot pin shortcuts.
     */
    private void pinShortcut(String id, String label, Class<?> target) {
        // A shortcut's intent must carry an action.
        Intent intent = new Intent(this, target);
        intent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();

        // With a null callback there is no notice of success. The outcome only reaches the log.
        boolean requested = ShortcutManagerCompat.requestPinShortcut(this, shortcut, null);
        LogHelper.log(TAG, "requestPinShortcut " + id + " " + requested);
    }
}
