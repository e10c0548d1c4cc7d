/*
 * Main screen of the app: it hosts MainFragment, or AboutFragment above it on the back stack, in
 * R.id.content, and drives the toolbar menu. onCreate loads first-run defaults and runs version
 * updates before the layout is set, then starts a background HandlerThread that onResume uses to
 * restore the screen timeout and onDestroy stops. Intents with permission-check actions are
 * forwarded to the visible MainFragment. A sticky RestartAppEvent received while resumed makes the
 * activity recreate itself.
 */
package com.welnodor.technology;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.LogReporter;
import com.welnodor.taflib.helpers.MarketHelper;
import com.welnodor.taflib.helpers.MsgHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.taflib.ui.RateDialog;
import com.welnodor.technology.events.RestartAppEvent;
import com.welnodor.technology.logic.ScreenManager;
import com.welnodor.technology.main.MainFragment;
import com.welnodor.technology.permission.EasyPermissions;
import com.welnodor.technology.permission.PermissionCallbacks;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.shortcuts.ShortcutsActivity;
import com.welnodor.technology.ui.AboutFragment;
import com.welnodor.technology.ui.HelpDialog;
import com.welnodor.technology.ui.SettingsActivity;
import com.welnodor.technology.utils.UiUtil;
import com.welnodor.technology.utils.UpdateUtil;

import de.greenrobot.event.EventBus;

import stylistapp.killapps.appclosestopper.R;
import stylistapp.killapps.appclosestopper.Splashexit5.Activity.Splash2Activity;

public class MainActivity extends AppCompatActivity {

    public static String TAG = "MainActivity";

    // Intent actions
    public static String ACTION_CHECK_START_PERMISSIONS = TAG + "action.checkStartPermissions";
    /**
     * Matched with equals in onNewIntent and checkPermissionAction, so the full string, TAG
     * followed directly by the suffix, must match the action on the incoming intent.
     */
    public static String ACTION_CHECK_SLEEP_PERMISSIONS = TAG + "action.checkSleepPermissions";
    public static String ACTION_ACCESSIBILITY_ERROR = TAG + ".action.accessibilityError";

    private Context mContext;
    /**
     * Set by a RestartAppEvent and read in onResume; loadDefaults resets it, which also happens
     * after recreate since onCreate starts over.
     */
    private boolean mNeedsRestart;
    /**
     * Bound to mThread's looper, so work posted here stays off the main thread; it is null after
     * onDestroy.
     */
    private Handler mAsyncHandler;
    private Handler mUiHandler;
    private HandlerThread mThread;

    private EventBus mEventBus;

    // UI views
    private FrameLayout mFragContainer;
    private SwitchCompat mStartBtn;

    private MenuItem mRateMenuItem;

    //-----------------------------------------------------------------------------------

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes resources for the whole activity load in the
        // language chosen in settings.
        Context wrappedContext = LocaleContextWrapper.wrap(newBase, App.settings().getLanguage());
        super.attachBaseContext(wrappedContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        mContext = this;

        // Initialize settings
        if (SettingsHelper.i().getFirstTime()) {
            SettingsHelper.i().loadDefaultPrefs();
            SettingsHelper.i().setFirstTime(false);
        }

        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        int currVersionCode = AppHelper.getVersionCode(mContext);
        // A stored code that differs from the installed one triggers the updates; runUpdates gets
        // both, for example 12 and 14, and storing 14 afterwards keeps them from running again.
        if (SettingsHelper.i().getVersionCode() != currVersionCode) { // update/remove data

            if (App.IS_TEST) LogReporter.i().clear(); // clear old log file messages

            UpdateUtil.runUpdates(SettingsHelper.i().getVersionCode(), currVersionCode);
            SettingsHelper.i().setVersionCode(currVersionCode);
        }

        setContentView(R.layout.activity_main);

        loadDefaults();

        init(savedInstanceState);

        // Test mode only
        if (App.IS_TEST || App.FORCE_PRO) MsgHelper.toastLong(mContext, "Test mode");

        // Start background thread
        startBackgroundThread();
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void loadDefaults() {
        mNeedsRestart = false;
    }

    public void init(Bundle savedInstanceState) {
        loadDefaults();

        mEventBus = EventBus.getDefault();
        // Created on the main thread, so runnables posted to it run on the UI thread.
        mUiHandler = new Handler();

        // init ActionBar & Views
        setupActionBar();
        initView();

        // The main fragment is loaded without a back stack entry, so Back on it reaches the
        // Splash2Activity branch of onBackPressed.
        loadFragment(MainFragment.TAG);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.log(TAG, "onNewIntent");
        // Intents without an action are ignored; the accessibility error shows a dialog, and any
        // other action goes to the permission checks.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equals(ACTION_ACCESSIBILITY_ERROR)) {
                PermissionManager.createAccessibilityErrorDialog(this).show();
            } else
                checkPermissionAction(action);
        }
    }

    public void checkPermissionAction(String action) {

        // Acts only when the fragment in R.id.content is MainFragment; while AboutFragment is
        // shown, or for an unknown action, nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;

            if (ACTION_CHECK_START_PERMISSIONS.equals(action)) {

                mainFragment.checkStartConstraints();
            } else if (ACTION_CHECK_SLEEP_PERMISSIONS.equals(action)) {

                mainFragment.checkSleepConstraints();
            }
        }
    }

    public void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home arrow is handled in onOptionsItemSelected by calling onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Writes into the toolbar's own title view instead of the action bar title; both overloads do
     * the same.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.app_title)).setText(title);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.app_title)).setText(title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only settings-permission requests are handled; results for other request codes are
        // dropped here.
        if (requestCode == Constants.RequestCodes.SETTINGS_PERMISSIONS) { // Custom callback for mSettingsPermissionCallbacks
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mSettingsPermissionCallbacks);
        }
    }

    // A sticky event is kept in memory by the event bus and is called repeatedly every time activity is resumed
    public void onEvent(RestartAppEvent event) {
        LogHelper.log(TAG, "onEvent RestartAppEvent");
        // clear sticky events, so that it's triggered only once
        mEventBus.removeStickyEvent(RestartAppEvent.class);
        mNeedsRestart = true;
    }

    @Override
    public void onResume() {
        LogHelper.log(TAG, "onResume");
        super.onResume();

        // First run tasks
        if (SettingsHelper.i().getUiFirstTime()) {
            runUiFirstTimeTasks();
            SettingsHelper.i().setUiFirstTime(false);
        }

        // restore screen timeout on resume
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenManager.i().restoreScreenTimeout();
            }
        });

        try {
            // Sticky registration delivers a pending RestartAppEvent during this call, so
            // mNeedsRestart is already up to date when it is checked below. Registering here pairs
            // with unregistering in onPause.
            mEventBus.registerSticky(this);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        if (mNeedsRestart) {
            // Posting recreate to the main handler lets onResume finish before the activity is
            // torn down.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }

    }

    @Override
    public void onPause() {
        LogHelper.log(TAG, "onPause");
        super.onPause();

        try {
            mEventBus.unregister(this);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public void onStop() {
        LogHelper.log(TAG, "onStop");
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        // Ends the HandlerThread started in onCreate.
        stopBackgroundThread();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        mRateMenuItem = menu.findItem(R.id.action_rate);

        // hide action if consumed
        if (SettingsHelper.i().getActionConsumed(R.id.action_rate)) mRateMenuItem.setVisible(false);

        // The send-log item is made visible only in test mode, where App collects log lines for
        // LogReporter.
        if (App.IS_TEST) {
            MenuItem menuItem = menu.findItem(R.id.action_send_log);
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (itemId == R.id.action_aboutUs) {
            showAboutUs();
            return true;

        } else if (itemId == R.id.action_settings) {
            showSettings();
            return true;

        } else if (itemId == R.id.action_rate) {
            // Marked consumed before opening the store page, so the item stays hidden across
            // restarts; it is also hidden at once below.
            SettingsHelper.i().setActionConsumed(R.id.action_rate, true);
            MarketHelper.showProductPage(mContext);
            mRateMenuItem.setVisible(false);
            return true;

        } else if (itemId == R.id.action_send_log) {
            LogReporter.i().sendEmail();
            return true;

        } else if (itemId == R.id.action_create_shortcut) {
            Intent intent = new Intent(this, ShortcutsActivity.class);
            startActivity(intent);
            return true;

        } else if (itemId == R.id.action_help) {
            showHelp();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void runUiFirstTimeTasks() {

    }

    private void startBackgroundThread() {
        try {
            // getLooper waits until the started thread has its looper, so the Handler below is
            // bound to that thread.
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // quitSafely, on API 18 and later, lets messages already due run first; quit drops
                // all pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();
                mThread = null;
            }
            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void initView() {
    }

    /**
     * Any tag other than AboutFragment.TAG loads MainFragment. A fragment already under the tag is
     * removed, then the new one replaces the content; only non-main fragments go on the back
     * stack, so Back returns from About to the main screen.
     */
    public void loadFragment(String tag) {

        try {
            Fragment fragment;

            if (tag.equals(AboutFragment.TAG))
                fragment = new AboutFragment();

                // MainFragment
            else
                fragment = new MainFragment();

            // remove previous instance of the same fragment
            Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (prevFragment != null)
                getSupportFragmentManager().beginTransaction().remove(prevFragment).commit();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, fragment, tag);
            if (!tag.equals(MainFragment.TAG))
                ft.addToBackStack(null);
            ft.commit();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private void updateStartBtnState(final boolean checked) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mStartBtn.setChecked(checked);
            }
        });
    }

    private void showHelp() {
        HelpDialog dialog = new HelpDialog();
        // The dialog theme comes from the customDynamicDialog attribute of the current theme.
        dialog.setTheme(ThemeHelper.getResourceId(this, R.attr.customDynamicDialog));
        dialog.show(getSupportFragmentManager(), null);
    }

    private boolean showRateDialog() {
        RateDialog dialog = new RateDialog();

        if (getSupportFragmentManager().isStateSaved() || !dialog.canBeShown())
            return false;

        dialog.setTitle(mContext.getResources().getString(R.string.uiAbout_action_rateUs));
        dialog.show(getSupportFragmentManager(), null);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a fragment on the back stack, such as About; on the main screen it
        // starts Splash2Activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // super.onBackPressed is never called, so Back on the main screen opens the other activity
        // without finishing this one.
        startActivity(new Intent(this, Splash2Activity.class));
    }

    private void showAboutUs() {
        loadFragment(AboutFragment.TAG);
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    PermissionCallbacks mSettingsPermissionCallbacks;
}
