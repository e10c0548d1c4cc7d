package com.welnodor.technology.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    /**
     * public static, so the FragmentManager can create it again.
     */
    public static class AskingFragment extends Fragment {
        String[] mGranted;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Records which permissions reached this fragment.
            mGranted = permissions;
        }
    }

    @Before
    public void setUp() {
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockChangesOpenSettingsRunsItsDismissActionOnce() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AtomicInteger dismissed = new AtomicInteger();
        AlertDialog dialog = (AlertDialog) PermissionManager.createRequestLockChanges(activity, true, true,
                dismissed::incrementAndGet);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything posted after the click run, so a second dismiss call would be counted.
        idle();
        // The dismiss action runs exactly once.
        assertEquals(1, dismissed.get());
    }

    @Test
    public void rationaleOkAsksForTheFragmentThatShowsIt() {
        FragmentActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AskingFragment fragment = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionUtil.PermissionRationaleDialog.newInstance(perms, 7, "Storage", false)
                .show(fragment.getChildFragmentManager(), PermissionUtil.FRAGMENT_DIALOG);
        idle();
        AlertDialog dialog = (AlertDialog) ((PermissionUtil.PermissionRationaleDialog) fragment
                .getChildFragmentManager().findFragmentByTag(PermissionUtil.FRAGMENT_DIALOG)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result goes through the activity with the code it recorded; the fragment must still
        // receive it.
        activity.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertArrayEquals(perms, fragment.mGranted);
    }
}
