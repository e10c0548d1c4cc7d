/*
 * Runs the app's background work as a foreground service that takes commands as start intents,
 * runs each one on a private HandlerThread, and drives a state machine for automatic runs
 * triggered by the screen going off. onStartCommand wraps each intent in a ProcessActionTask, and
 * processAction sends it to one of the synchronized action methods. Those methods start or stop
 * the ActionController, show or hide the DimmingScreen overlay, and hold a partial wake lock while
 * work runs. Activation registers the screen and package receivers and the prefs listener, and
 * deactivation removes them. A service that is not activated unloads itself once its one-off run
 * ends. Screen events move mState from READY through PREPARING, HIBERNATING_SLEEPING and STOPPING
 * back to READY, and the wake lock and mState are shared by the receiver, the delayed timeout and
 * the action methods.
 */
package com.welnodor.technology.logic;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;

import com.welnodor.Androtech.UiTaskOverlay;
import com.welnodor.taflib.helpers.BasePrefsHelperMultiProcess;
import com.welnodor.taflib.helpers.LangHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.MsgHelper;
import com.welnodor.taflib.helpers.PhoneHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.MainActivity;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.logic.actions.CloseAppsAction;
import com.welnodor.technology.logic.actions.DimmingScreen;
import com.welnodor.technology.permission.OverlayPermission;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.ui.HibernateAndSleepActivity;
import com.welnodor.technology.utils.FeatureUtil;
import com.welnodor.technology.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stylistapp.killapps.appclosestopper.R;

/**
 * Implements PrefsListener so that activateAction can register it with SettingsHelper and
 * deactivateAction can remove it, letting language and automatic-action changes reach the running
 * service.
 */
public class Server extends Service implements BasePrefsHelperMultiProcess.PrefsListener {

    public static String TAG = "Server";
    public static String EXTRA_ARGS = "extraArgs";
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";

    /**
     * These extra and action names are built from the package name when the class initialises, so
     * App.getContext() must already return a context before Server is first touched.
     */
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() + ".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() + ".arg.fromNotification";
    public static String ARG_APPS = App.getContext().getPackageName() + ".arg.app";

    public static String ACTION_HIBERNATE = App.getContext().getPackageName() + ".action.hibernate";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName() + ".action.stopActions";

    public static String ACTION_IS_RUNNING = App.getContext().getPackageName() + ".action.isRunning";
    public static String ACTION_STOP_SERVER = App.getContext().getPackageName() + ".action.unload";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName() + ".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName() + ".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName() + ".action.recover";
    public static String ACTION_SEND_LOG = App.getContext().getPackageName() + ".action.sendLog";
    public static String ACTION_HIBERNATE_THEN_SLEEP = App.getContext().getPackageName() + ".action.hibernateThenSleep";
    public static String ACTION_STOP_THEN_SLEEP = App.getContext().getPackageName() + ".action.stopThenSleep";
    public static String ACTION_CANCEL_ACTIONS = App.getContext().getPackageName() + ".action.actionCancelled";
    public static String ACTION_RELOAD_DB = App.getContext().getPackageName() + ".action.reloadDB";
    public static String ACTION_REQUEST_RELEASE = App.getContext().getPackageName() + ".action.requestRelease";


    /**
     * The state codes are only compared for equality, never ordered, so their numeric values carry
     * no meaning beyond being distinct.
     */
    static int STATE_READY = 0;
    static int STATE_HIBERNATING = 1;
    static int STATE_HIBERNATING_SLEEPING = 2;
    static int STATE_PREPARING_HIBERNATING_SLEEPING = 5;
    static int STATE_STOPPING_HIBERNATION_SLEEPING = 4;
    static int STATE_DISABLED = 6;

    /**
     * Starts as the application context and is replaced by the localized context in onStartCommand
     * and after a language change, so notifications and toasts use the chosen language.
     */
    Context mContext;
    /**
     * True only between a successful activateAction and deactivateAction. Several paths check it
     * to decide whether the service should unload once a run ends.
     */
    boolean mActivated;
    Notification mNotification;
    MyBroadCastReceiver mScreenStateReceiver;
    OnInstallAppReceiver mOnInstallAppReceiver;
    DimmingScreen mDimmingScreen;
    ActionController mActionController;
    /**
     * The wake lock has its own lock object rather than the service monitor, because
     * unsynchronized code such as the overlay cancel listener and the screen receiver also takes
     * and releases it.
     */
    Object mWakeLockMutex = new Object();

    /**
     * Volatile because onCreate sets these and onDestroy clears them, while receiver callbacks on
     * the main thread read mAsyncHandler. Once it is null, postTask and the receiver silently drop
     * work.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    /**
     * The automatic-run state machine, read and written by the screen receiver, the delayed
     * timeout runnable and the action methods.
     */
    AtomicInteger mState = new AtomicInteger(STATE_READY);

    PowerManager mPowerManager;
    PowerManager.WakeLock mWakeLock;

    /**
     * Used only in onCreate, where startForeground must be called at once, before the localized
     * notification exists.
     */
    Notification mEmptyNotification;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents,
        // optionally carrying a ResultReceiver under KEY_RECEIVER.
        return null;
    }


    @Override
    public void onCreate() {
        LogHelper.log(TAG, "onCreate");
        super.onCreate();
        mContext = getApplicationContext();
        // The service goes to the foreground in onCreate with a placeholder notification, and
        // onStartCommand swaps in the real one.
        mEmptyNotification = NotificationUtil.buildEmptyNotification(mContext);
        startForeground(NotificationUtil.NOTIFICATION_ID, mEmptyNotification);
        init();
    }

    private void init() {
        // The thread starts first so that the handler exists before the first onStartCommand posts
        // its task.
        startBackgroundThread();
        mActivated = false;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        initDimmingScreen();
        mActionController = new ActionController();
    }

    /**
     * Any receiver already registered is unregistered before the new one is created, so calling
     * this again leaves exactly one registered receiver.
     */
    private synchronized void setupScreenReceiver() {
        if (mScreenStateReceiver != null) unregisterReceiver(mScreenStateReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenStateReceiver = new MyBroadCastReceiver();
        registerReceiver(mScreenStateReceiver, filter);
    }

    private synchronized void releaseScreenReceiver() {
        if (mScreenStateReceiver != null) {
            try {
                unregisterReceiver(mScreenStateReceiver);
            } catch (Exception e) {
                LogHelper.logx(e);
            }

            mScreenStateReceiver = null;
            // The wake lock is released together with the screen receiver, because the lock is
            // taken while screen events are processed.
            releaseWakelock();
        }
    }


    private synchronized boolean isScreenReceiverSetup() {
        return mScreenStateReceiver != null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = null;
        Intent effectiveIntent = null;
        ResultReceiver dataReceiver = null;


        // Built once, lazily, from the localized context. Later language changes rebuild it in
        // onPrefChanged.
        if (mNotification == null) {
            mContext = App.getLocalizedContext();
            mNotification = NotificationUtil.buildNotification(mContext);
        }

        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);

        // A null intent means the system restarted the sticky service, so the call is treated as
        // ACTION_RECOVER with no result receiver.
        if (intent == null) {
            LogHelper.log(TAG, "onStartCommand   intent is null");
            effectiveIntent = new Intent(ACTION_RECOVER);
            action = ACTION_RECOVER;
        } else {
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());
            dataReceiver = intent.getParcelableExtra(KEY_RECEIVER);
            action = intent.getAction();
            effectiveIntent = intent;
        }

        // Intents without an action are ignored, which lets processAction call getAction() without
        // a null check.
        if (action != null) {
            try {
                postTask(new ProcessActionTask(this, effectiveIntent, dataReceiver));
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        // START_STICKY makes the system restart the service after it is killed, which arrives as
        // the null-intent recover path above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // Releases the wake lock and receivers before the handler thread stops, so no held lock or
        // registered receiver outlives the service.
        releaseWakelock();
        releaseReceivers();
        stopBackgroundThread();
    }

    /**
     * Reloads the database singleton. If the service is not activated, it was started only for
     * this command and unloads afterwards.
     */
    public synchronized boolean reloadDB(ResultReceiver dataReceiver) {
        boolean r = false;
        try {
            DbHelper.reloadInstance();
            if (!mActivated) {
                unloadAction(null, null);
            }
            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return r;
    }

    public synchronized void sendLogAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
    }


    /**
     * Called after a sticky restart. It resets the screen timeout a sleep run may have changed,
     * then activates if start conditions hold and any of three settings asks for the service,
     * otherwise deactivates, which also unloads. An already-activated service is left alone.
     */
    public synchronized boolean recoverAction(ResultReceiver dataReceiver) {
        boolean r = false;
        LogHelper.log(TAG, "recoverAction start");
        try {
            if (!mActivated) {
                ScreenManager.i().restoreScreenTimeout();
                if (ServerManager.hasStartConditions() && (App.settings().getServerActivated() || App.settings().getShowNotification() || SettingsHelper.i().getAutomaticAction())) {
                    activateAction(null, null);
                } else {
                    deactivateAction(null, null);
                }
            }
            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        LogHelper.log(TAG, "recoverAction end");
        return r;
    }


    /**
     * Starts a manual run. It returns true if a run is already in progress, returns false on unmet
     * start conditions, an active call or an invalid accessibility service, and otherwise sets
     * HIBERNATING, takes the wake lock and starts the controller.
     */
    public synchronized boolean hibernateAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        LogHelper.log(TAG, "startActionsAction");
        boolean r = false;
        boolean fromUI = false;

        try {
            if (mActionController.isRunning()) {
                LogHelper.log(TAG, "Kill Apps already running ");
                return true;
            }


            // Brings the in-memory flag back in line with the stored setting, for example after
            // the process restarted while the setting was still on.
            if (SettingsHelper.i().getServerActivated() && !mActivated) {
                activateAction(null, null);
            }

            boolean fromNotification = effectiveIntent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = effectiveIntent.hasExtra(ARG_FROM_WIDGET);

            if (fromNotification) {
                // A run started from the notification closes the notification panel first.
                Util.closeNotificationPanel();
            }

            // When start conditions fail the user is told what is missing and the service unloads,
            // so processAction then also deactivates unless activation was requested.
            if (!ServerManager.hasStartConditions()) {
                LogHelper.log(TAG, "Start conditions not satisfied");
                alertStartConstraints();
                unloadAction(null, null);
                return false;
            }


            // Checked again because the steps above, including activateAction, ran since the first
            // check.
            if (mActionController.isRunning()) {
                return true;
            }


            if (PhoneHelper.isCallActive(mContext)) {
                LogHelper.log(TAG, "Call active ! ");
                return false;
            }

            // Without a valid accessibility service the run cannot start, so MainActivity is
            // brought up with its accessibility-error action instead.
            if (!AppAccessibilityService340.isValid()) {
                Intent i = new Intent(mContext, MainActivity.class);
                i.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                mContext.startActivity(i);
                return false;
            }

            mState.set(STATE_HIBERNATING);

            // A run counts as from the UI only when the intent carries neither the widget nor the
            // notification extra.
            if (!fromWidget && !fromNotification) fromUI = true;

            LogHelper.log(TAG, "fromWidget " + fromWidget);


            // The wake lock stays held for the whole run. It is released by
            // stopHibernationAction(true), sent as ACTION_STOP_ACTIONS when the run ends, or by
            // the failure paths here.
            acquireWakeLock();

            ArrayList<String> packages = null;

            // ARG_APPS is optional. When it is absent, null is passed on as the package list.
            if (effectiveIntent.hasExtra(ARG_APPS)) {
                packages = effectiveIntent.getStringArrayListExtra(ARG_APPS);
            }

            // If the controller refuses to start, the run is torn down at once, including the wake
            // lock. The method still returns true because the request itself was handled.
            if (!mActionController.start(packages, fromUI)) {
                stopHibernationAction(true);
            }

            r = true;

        } catch (Exception e) {
            // Any exception drops the wake lock, so a failed start never leaves the CPU held
            // awake.
            LogHelper.logx(e);
            releaseWakelock();
        }


        return r;
    }

    /**
     * ACTION_STOP_ACTIONS, sent when a run ends, and the internal failure paths pass true, so the
     * wake lock taken for the run is released.
     */
    public synchronized boolean stopHibernationAction(boolean releaseWakelock) {
        LogHelper.log(TAG, "stopHibernationAction");
        boolean r = false;
        try {
            // Stopping only when running makes this call harmless when no run is active.
            if (mActionController.isRunning()) {
                mActionController.stop();
            }

            if (mDimmingScreen.isShown()) mDimmingScreen.hideOnUI();

            if (releaseWakelock) releaseWakelock();
            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return r;
    }

    /**
     * Deactivates first when activated (which itself unloads), then unloads unconditionally, so
     * the service always stops.
     */
    public synchronized boolean stopServerAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        if (mActivated) deactivateAction(null, null);
        unloadAction(null, null);
        return true;
    }

    /**
     * Clears overlay listeners, the wake lock and any running controller, then calls stopSelf.
     * Receiver and thread cleanup follows in onDestroy.
     */
    public synchronized boolean unloadAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        LogHelper.log(TAG, "unloadAction");
        boolean r = false;
        try {

            mDimmingScreen.removeAllListeners();
            releaseWakelock();

            if (mActionController.isRunning()) {
                mActionController.stop();
            }

            stopSelf();
            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return r;
    }

    /**
     * Returns true at once when already activated. It unloads and returns false when start
     * conditions fail, and otherwise registers receivers and the prefs listener and stores the
     * activated setting.
     */
    public synchronized boolean activateAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        LogHelper.log(TAG, "activateAction start");
        boolean r = false;
        try {
            if (mActivated) return true;

            if (!ServerManager.hasStartConditions()) {
                LogHelper.log(TAG, "Start conditions not satisfied");
                unloadAction(null, null);
                return false;
            }


            // The screen receiver is registered only while automatic action is on; onPrefChanged
            // registers or releases it when that setting changes later.
            if (SettingsHelper.i().getAutomaticAction()) setupScreenReceiver();


            mOnInstallAppReceiver = new OnInstallAppReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme
            // or it matches nothing.
            intentFilter.addDataScheme("package");
            registerReceiver(mOnInstallAppReceiver, intentFilter);


            SettingsHelper.i().addPrefsListener(this);



            SettingsHelper.i().setServerActivated(true);
            r = true;

            // Set last, so an exception anywhere above leaves the service not activated and the
            // result false.
            mActivated = true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        LogHelper.log(TAG, "activateAction end");
        return r;
    }

    /**
     * Undoes activation and clears both the activated and show-notification settings. It always
     * ends by unloading the service, so callers need not call unloadAction as well.
     */
    public synchronized boolean deactivateAction(Intent effectiveIntent, ResultReceiver dataReceiver) {

        LogHelper.log(TAG, "deactivateAction");
        boolean r = false;
        try {
            mActivated = false;
            releaseWakelock();
            releaseScreenReceiver();
            releaseInstallReceiver();
            SettingsHelper.i().removePrefsListener(this);

            SettingsHelper.i().setServerActivated(false);
            SettingsHelper.i().setShowNotification(false);

            if (mDimmingScreen.isShown()) mDimmingScreen.hideOnUI();

            unloadAction(null, null);

            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return r;
    }


    /**
     * Runs an automatic run after the screen wakes during PREPARING. The state is set to
     * HIBERNATING_SLEEPING before any guard, so it stays set even on an early return. It is not
     * synchronized, but every action method it calls is.
     */
    public void hibernateThenSleepAction() {
        LogHelper.log(TAG, "hibernateThenSleepAction");
        try {
            mState.set(STATE_HIBERNATING_SLEEPING);

            if (mActionController.isRunning()) {
                LogHelper.log(TAG, "Kill Apps already running ");
                releaseWakelock();
                return;
            }


            // When the accessibility service is enabled but not yet valid, it waits 500 ms once
            // and then carries on, whatever the result.
            if (FeatureUtil.isAccessibilityServiceEnabled() && !AppAccessibilityService340.isValid()) {
                LogHelper.log(TAG, "wait  for accessibility service wakeup ");
                LangHelper.sleep(500);
            }


            if (PhoneHelper.isCallActive(mContext)) {
                LogHelper.log(TAG, "Call active ! ");
                releaseWakelock();
                return;
            }


            // An automatic run needs both start conditions and sleep conditions; otherwise the
            // user is alerted about each missing set and the service deactivates or unloads.
            if (ServerManager.hasStartConditions() && ServerManager.hasSleepConditions()) {


                // The screen receiver must be live during the run so that the next SCREEN_OFF can
                // move the state back to READY.
                if (!isScreenReceiverSetup()) setupScreenReceiver();
                acquireWakeLock();

                // If the controller does not start, the flow skips to stopThenSleepAction, which
                // stops, releases the wake lock and locks the screen.
                if (!mActionController.start(false, true)) {
                    stopThenSleepAction(null, null);
                } else {
                    if (App.settings().getShowProgressWindow()) {
                        mDimmingScreen.setMode(UiTaskOverlay.Mode.PROGRESS);
                        mDimmingScreen.showOnUI();
                    }
                }


            } else {
                if (!ServerManager.hasStartConditions()) alertStartConstraints();
                if (!ServerManager.hasSleepConditions()) alertSleepConstraints();


                // Deactivating already unloads, so only one of the two calls is made.
                if (mActivated) {
                    deactivateAction(null, null);
                } else {
                    unloadAction(null, null);
                }

                releaseWakelock();
            }

        } catch (Exception e) {
            LogHelper.logx(e);
            releaseWakelock();
        }
    }


    /**
     * Finishes an automatic run. It sets STOPPING, shows or updates the overlay in sleep mode,
     * stops the controller, releases the wake lock and locks the screen. The SCREEN_OFF this
     * causes sets the state back to READY in processScreenEvent.
     */
    public synchronized boolean stopThenSleepAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        boolean r = false;

        LogHelper.log(TAG, "stopThenSleepAction");

        try {
            mState.set(STATE_STOPPING_HIBERNATION_SLEEPING);
            LogHelper.log(TAG, "mDimmingScreen.isShown() " + mDimmingScreen.isShown());

            if (App.settings().getShowProgressWindow()) {
                mDimmingScreen.setMode(UiTaskOverlay.Mode.SLEEP);
                // If the progress overlay is already visible it is updated in place rather than
                // shown a second time.
                if (mDimmingScreen.isShown()) {
                    mDimmingScreen.updateOverlayOnUi();
                } else {
                    mDimmingScreen.showOnUI();
                }
            }

            mActionController.stop();

            releaseWakelock();
            ScreenManager.i().lockNow();
            r = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            releaseWakelock();
        }
        return r;
    }


    /**
     * Only ensures activation; it is not reached from processAction.
     */
    public synchronized boolean showNotification(Intent effectiveIntent, ResultReceiver dataReceiver) {
        LogHelper.log(TAG, "showNotification");
        boolean r = false;

        try {
            if (!mActivated) activateAction(null, null);
            r = true;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return r;
    }

    /**
     * A cancel during an automatic sleep run first restores the screen timeout the run may have
     * changed, then stops the run and releases the wake lock.
     */
    public synchronized boolean cancelAction(Intent effectiveIntent, ResultReceiver dataReceiver) {
        LogHelper.log(TAG, "cancelAction");
        boolean r = false;
        try {

            if (mState.get() == STATE_HIBERNATING_SLEEPING) ScreenManager.i().restoreScreenTimeout();
            stopHibernationAction(true);
            r = true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return r;
    }

    /**
     * Replaces the overlay with a new one. Its cancel listener releases the wake lock and undims
     * the screen. In sleep mode it also releases the server and resets the state, so a cancelled
     * sleep run does not leave the state stuck.
     */
    public void initDimmingScreen() {
        mDimmingScreen = new DimmingScreen(mContext);
        mDimmingScreen.setOnCancelListener(new UiTaskOverlay.CancelListener() {
            @Override
            public void onCancelled() {
                LogHelper.log(TAG, "mDimmingScreen onCancelled");

                releaseWakelock();
                mActionController.undimScreen();

                if (mDimmingScreen.isSleepMode()) {
                    requestServerRelease(true);
                }

            }
        });
    }


    /**
     * Below Android Q the user is sent to MainActivity to check permissions. From Q on, a toast is
     * shown for each missing piece: overlay permission when the progress window is on, and the
     * accessibility service.
     */
    public void alertStartConstraints() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent i = new Intent(mContext, MainActivity.class);
            i.setAction(MainActivity.ACTION_CHECK_START_PERMISSIONS);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(i);
            return;
        }


        if (App.settings().getShowProgressWindow() && !OverlayPermission.hasOverlayPermissionGranted()) {
            MsgHelper.toastSlow(mContext, R.string.perm_msg_enableOverlayPermission);
        }

        if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            MsgHelper.toastSlow(mContext, R.string.perm_msg_enableAccessibility);
        }


    }

    /**
     * Same split by Android version as alertStartConstraints, but for the write-system-settings
     * permission that sleep runs need.
     */
    public void alertSleepConstraints() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent i = new Intent(mContext, MainActivity.class);
            i.setAction(MainActivity.ACTION_CHECK_SLEEP_PERMISSIONS);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(i);
            return;
        }

        if (!PermissionManager.canWriteSystemSettings()) {
            MsgHelper.toastSlow(mContext, R.string.perm_msg_writeSettings);
        }
    }


    @Override
    public void onPrefChanged(String key) {
        LogHelper.log(TAG, "onPrefChanged " + key);

        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            mContext = App.getLocalizedContext();
            mNotification = NotificationUtil.buildNotification(mContext);
            NotificationUtil.updateNotification(mContext, NotificationUtil.NOTIFICATION_ID, mNotification);
            mDimmingScreen.removeAllListeners();
            initDimmingScreen();

        }

        if (key.equals(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)) {
            if (SettingsHelper.i().getAutomaticAction()) {
                setupScreenReceiver();
            } else {
                releaseScreenReceiver();
                releaseWakelock();
            }
        }
    }

    /**
     * Clears the field only after a successful unregister; a failure is logged and the field is
     * left as it was.
     */
    public void releaseInstallReceiver(){
        try {
            if(mOnInstallAppReceiver!=null) {
                unregisterReceiver(mOnInstallAppReceiver);
                mOnInstallAppReceiver = null;
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Unregisters both receivers; the screen receiver goes through releaseScreenReceiver, which
     * also drops the wake lock.
     */
    public void releaseReceivers() {

        if (mScreenStateReceiver != null) {
            try {
                unregisterReceiver(mScreenStateReceiver);
                mScreenStateReceiver = null;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        releaseScreenReceiver();

        releaseInstallReceiver();
    }


    /**
     * Called on SCREEN_OFF when automatic action applies. It applies the throttle, skips when
     * there is nothing to close or a call is active, and otherwise enters PREPARING and launches
     * HibernateAndSleepActivity, with a 7-second timeout.
     */
    public void requestHibernationAndSleep() {

        ScreenManager.i().restoreScreenTimeout();
        boolean execute = true;

        // Maps the throttle setting to milliseconds; "15min" gives 15 * 60 * 1000 = 900000. If the
        // last automatic run was 10 minutes ago, 600000 < 900000, so this one is throttled. An
        // unrecognised value leaves delay at 0, which does not throttle.
        if (!SettingsHelper.i().getAutoHibernationThrottle().equals("noDelay")) {
            long delay = 0;
            String param = SettingsHelper.i().getAutoHibernationThrottle();
            // ["1min", "5min","15min","30min","1hour","3hours","6hours","12hours","1day"]

            if (param.equals("1min")) {
                delay = 60 * 1000l;
            } else if (param.equals("5min")) {
                delay = 5 * 60 * 1000l;
            } else if (param.equals("15min")) {
                delay = 15 * 60 * 1000l;
            } else if (param.equals("30min")) {
                delay = 30 * 60 * 1000l;
            } else if (param.equals("1hour")) {
                delay = 60 * 60 * 1000l;
            } else if (param.equals("3hours")) {
                delay = 3 * 60 * 60 * 1000l;
            } else if (param.equals("6hours")) {
                delay = 6 * 60 * 60 * 1000l;
            } else if (param.equals("12hours")) {
                delay = 12 * 60 * 60 * 1000l;
            } else if (param.equals("1day")) {
                delay = 24 * 60 * 60 * 1000l;
            }


            if (System.currentTimeMillis() - SettingsHelper.i().getLastAutoHibernationTime() < delay) {
                execute = false;
                LogHelper.log(TAG, "Auto Kill Apps Throttled");

            }
        }

        if (execute) {
            // With nothing to close, or during a call, the service is released and the state
            // reset, and nothing more is started.
            if (CloseAppsAction.getAppsToHibernate(mContext).isEmpty() || PhoneHelper.isCallActive(mContext)) {
                requestServerRelease(true);
                return;
            }

            // PREPARING tells processScreenEvent that the next SCREEN_ON or USER_PRESENT should
            // start hibernateThenSleepAction.
            mState.set(STATE_PREPARING_HIBERNATING_SLEEPING);
            Intent i = new Intent(mContext, HibernateAndSleepActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);

            // The throttle timestamp is recorded when the activity is launched, not when the run
            // completes.
            SettingsHelper.i().setLastAutoHibernationTime(System.currentTimeMillis());

            // Runs on the same background thread. If, 7000 ms later, nothing has moved the state
            // out of PREPARING, the attempt is ended through stopThenSleepAction.
            mAsyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING) {
                        LogHelper.log(TAG, "canceling STATE_PREPARING_HIBERNATING_SLEEPING after timeout ");
                        stopThenSleepAction(null, null);
                    }

                }
            }, 7 * 1000l);

        } else {

            // A throttled request only releases the service and resets the state.
            requestServerRelease(true);
        }


    }

    /**
     * Ends an automatic cycle. It restores the screen timeout, optionally resets the state to
     * READY, drops the wake lock and the screen receiver when automatic action is off, and unloads
     * when not activated.
     */
    public void requestServerRelease(boolean resetState) {
        LogHelper.log(TAG, "requestServerRelease ");
        ScreenManager.i().restoreScreenTimeout();

        if (resetState) {

            mState.set(STATE_READY);
        }
        releaseWakelock();

        if (!SettingsHelper.i().getAutomaticAction() && isScreenReceiverSetup()) {

            releaseScreenReceiver();

        }

        if (!mActivated) {
            unloadAction(null, null);
        }
    }


    /**
     * All action processing goes through this single background thread, so actions run one at a
     * time in the order they were posted.
     */
    public void postTask(Runnable task) {
        if (mAsyncHandler != null) mAsyncHandler.post(task);
    }


    /**
     * Registered for screen off, screen on and user present. onReceive runs on the main thread, so
     * each event is posted to the background thread, in order with the action tasks.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            LogHelper.log(TAG, "onReceive " + intent.getAction());


            if (mAsyncHandler != null) mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    processScreenEvent(intent);
                }
            });

        }


        public void processScreenEvent(Intent intent) {

            LogHelper.log(TAG, "processScreenEvent start");
            LogHelper.log(TAG, "mState " + mState.get());

            // Any wake of the screen restores the timeout that a sleep run may have changed.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                ScreenManager.i().restoreScreenTimeout();
            }

            // Screen off hides the overlay, then either stops a run in progress, completes the
            // STOPPING to READY step, or, when automatic action is on and the state is READY,
            // starts requestHibernationAndSleep.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (mDimmingScreen.isShown()) mDimmingScreen.hide();

                // The wake lock keeps the CPU awake until the posted stop task runs, and that task
                // sets READY once the controller has stopped.
                if (mActionController.isRunning()) {
                    acquireWakeLock();
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            stopHibernationAction(true);
                            mState.set(STATE_READY);
                        }
                    });

                    return;

                } else if (mState.get() == STATE_STOPPING_HIBERNATION_SLEEPING) {
                    mState.set(STATE_READY);

                } else if (SettingsHelper.i().getAutomaticAction()) {
                    // Any state other than READY, for example a PREPARING left behind, is reset to
                    // READY here instead of starting a new cycle.
                    if (ServerManager.isAutoActionActivated() && mState.get() == STATE_READY) {
                        acquireWakeLock();
                        requestHibernationAndSleep();
                        return;
                    } else {
                        mState.set(STATE_READY);
                    }
                }
            }

            // Screen on during PREPARING starts the run only when the screen is not locked; a
            // locked screen waits for USER_PRESENT. Outside a sleep run, screen on ends the cycle.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                if (mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING) {
                    if (!Util.isScreenLocked()) hibernateThenSleepAction();
                } else if (mState.get() != STATE_HIBERNATING_SLEEPING && mState.get() != STATE_STOPPING_HIBERNATION_SLEEPING) {
                    if (mDimmingScreen.isShown()) mDimmingScreen.hide();
                    requestServerRelease(true);
                }
            }

            // Unlocking during PREPARING starts the run that a locked SCREEN_ON deferred.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                if (mState.get() == STATE_PREPARING_HIBERNATING_SLEEPING) {
                    hibernateThenSleepAction();
                }
            }


        }

    }

    /**
     * Called once from init. If anything here throws, the handler stays null and postTask drops
     * every task.
     */
    private void startBackgroundThread() {
        try {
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
                // quitSafely, available from API 18, lets messages already due finish before the
                // looper stops; older versions drop the queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }

                mThread = null;
            }
            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    /**
     * Does nothing when a lock is already held, so repeated calls never stack. The lock has no
     * timeout, so each path must reach releaseWakelock.
     */
    public void acquireWakeLock() {
        LogHelper.log(TAG, "acquireWakeLock");
        synchronized (mWakeLockMutex) {

            if (mWakeLock != null && mWakeLock.isHeld()) {

            } else {

                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                mWakeLock.acquire();
            }
        }
    }


    /**
     * Clears the reference after release, so the next acquire creates a fresh lock; calling this
     * with no lock held does nothing.
     */
    public void releaseWakelock() {
        LogHelper.log(TAG, "releaseWakelock");
        synchronized (mWakeLockMutex) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;

            }
        }


    }

    /**
     * Reports success with an error code of 0.
     */
    public void sendResult(ResultReceiver dataReceiver, int code, boolean success) {
        sendResult(dataReceiver, code, success, 0);
    }

    /**
     * Puts the success flag and error code in a Bundle under KEY_RESULT and KEY_ERROR and sends it
     * with the given code. dataReceiver must not be null.
     */
    public void sendResult(ResultReceiver dataReceiver, int code, boolean success, int errorCode) {
        Bundle b = new Bundle();
        b.putBoolean(KEY_RESULT, success);
        b.putInt(KEY_ERROR, errorCode);
        dataReceiver.send(code, b);
    }

    /**
     * Holds the service weakly, so a queued task does not keep it reachable; if it has been
     * collected, the task does nothing.
     */
    protected static class ProcessActionTask implements Runnable {

        WeakReference<Server> outerPtr;
        Intent intent;
        ResultReceiver dataReceiver;

        public ProcessActionTask(Server server, Intent intent, ResultReceiver dataReceiver) {
            this.outerPtr = new WeakReference<Server>(server);
            this.intent = intent;
            this.dataReceiver = dataReceiver;
        }

        @Override
        public void run() {

            Server server = this.outerPtr.get();
            if (server != null) {
                server.processAction(intent, dataReceiver);
            }

        }

    }


    /**
     * Always returns true. ACTION_SEND_LOG is checked on its own before the chain, and each other
     * action matches at most one branch. Unknown actions do nothing.
     */
    public boolean processAction(final Intent effectiveIntent, ResultReceiver dataReceiver) {
        if (effectiveIntent.getAction().equals(ACTION_SEND_LOG)) {
            sendLogAction(effectiveIntent, dataReceiver);
        }

        if (effectiveIntent.getAction().equals(ACTION_HIBERNATE)) {
            boolean success = hibernateAction(effectiveIntent, dataReceiver);
            if (!success) {
                // A manual run that failed to start deactivates the service, which also unloads
                // it, unless the settings ask for it to stay activated.
                if (!App.settings().getServerActivated()) {
                    // stop service if server activation was not requested
                    deactivateAction(null, null);
                }
            }
        } else if (effectiveIntent.getAction().equals(ACTION_STOP_ACTIONS)) {
            // ACTION_STOP_ACTIONS ends a run and releases its wake lock. A service that is not
            // activated was started only for that run, so it unloads.
            stopHibernationAction(true);
            // A server that is not activated was started only for this run, so it unloads.
            if (!mActivated) unloadAction(null, null);
        } else if (effectiveIntent.getAction().equals(ACTION_STOP_SERVER)) {
            stopServerAction(effectiveIntent, dataReceiver);
        } else if (effectiveIntent.getAction().equals(ACTION_ACTIVATE)) {
            activateAction(effectiveIntent, dataReceiver);
        } else if (effectiveIntent.getAction().equals(ACTION_DEACTIVATE)) {
            deactivateAction(effectiveIntent, dataReceiver);
        } else if (effectiveIntent.getAction().equals(ACTION_RECOVER)) {
            recoverAction(dataReceiver);
        } else if (effectiveIntent.getAction().equals(ACTION_HIBERNATE_THEN_SLEEP)) {
            hibernateThenSleepAction();
        } else if (effectiveIntent.getAction().equals(ACTION_STOP_THEN_SLEEP)) {
            // Same fallback as the hibernate branch: a failed stop-then-sleep deactivates the
            // service unless activation is requested in the settings.
            boolean ret = stopThenSleepAction(effectiveIntent, dataReceiver);
            if (!ret) {
                if (!App.settings().getServerActivated()) {
                    // stop service if server activation was not requested
                    deactivateAction(null, null);
                }
            }
        } else if (effectiveIntent.getAction().equals(ACTION_CANCEL_ACTIONS)) {
            // After a cancel, a service that is not activated unloads, as it does after
            // ACTION_STOP_ACTIONS.
            cancelAction(effectiveIntent, dataReceiver);
            if (!mActivated) unloadAction(null, null);
        } else if (effectiveIntent.getAction().equals(ACTION_RELOAD_DB)) {
            reloadDB(dataReceiver);
        } else if (effectiveIntent.getAction().equals(ACTION_REQUEST_RELEASE)) {
            requestServerRelease(true);
        }

        return true;
    }


}
