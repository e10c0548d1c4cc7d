/*
 * Drives the main screen: a used-memory gauge, four collapsible app lists (target apps, running,
 * hibernated, and apps left over from earlier closing runs) and the buttons that add apps or start
 * closing. Each list is filled by its own read task, which reports back through the listener
 * callbacks here and is replaced on every reload. Database edits run on a private background
 * HandlerThread and announce themselves through EventBus, whose handlers start the matching
 * reloads. onCreate must run first, since it builds the handlers, thread and dialogs that later
 * steps use. onResume reloads everything and subscribes to EventBus, onPause unsubscribes, and
 * onDestroy detaches the tasks and stops the thread.
 */
package com.welnodor.technology.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnodor.taflib.helpers.ActivityHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.MainActivity;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.events.ExceptionListChangedEvent;
import com.welnodor.technology.events.InstalledAppsListChangedEvent;
import com.welnodor.technology.events.PersistentAppsListChangedEvent;
import com.welnodor.technology.events.TargetAppListChangedEvent;
import com.welnodor.technology.logic.MemoryUtil;
import com.welnodor.technology.logic.ReadHibernatedAppsTask;
import com.welnodor.technology.logic.ReadLaunchedAppsTask;
import com.welnodor.technology.logic.ReadPersistentAppsTask;
import com.welnodor.technology.logic.ReadTargetAppsTask;
import com.welnodor.technology.logic.ServerManager;
import com.welnodor.technology.logic.SystemUtil;
import com.welnodor.technology.model.TargetAppEntry;
import com.welnodor.technology.permission.OverlayPermission;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.shared.DividerItemDecoration;
import com.welnodor.technology.ui.FragmentWrapperActivity;
import com.welnodor.technology.ui.listDialog.DefaultListDialog;
import com.welnodor.technology.ui.listDialog.Entry;
import com.welnodor.technology.utils.FeatureUtil;
import com.welnodor.technology.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * Implements the four read-task listener interfaces, so every list reload ends in one of the
 * on...Completed callbacks below.
 */
public class MainFragment extends Fragment implements
        ReadHibernatedAppsTask.Listener, ReadLaunchedAppsTask.Listener,
        ReadPersistentAppsTask.Listener, ReadTargetAppsTask.Listener {
    
    protected static final int LOADER_ID = 1;

    public static String TAG = "MainFragment";

    protected RecyclerView mListView;

    /**
     * Adapter for the target list; it shows exception apps in close-all mode and custom-list apps
     * otherwise, and onReadTargetAppsCompleted replaces its data.
     */
    protected TargetAppsAdapter mAdapter;

    protected ImageView mStartBtn;


    /**
     * Gauge of used memory as a percentage; initView gives it a range of 0 to 100 and onResume
     * sets its value.
     */
    ArcProgress mRamProgress;

    protected RunningAppsAdapter mRunningAppsAdapter;
    TextView mRunningAppsCountValue;
    protected RecyclerView mRunningAppsListView;
    /**
     * Holds only the newest running-apps task; readRunningApps cancels and detaches the previous
     * one before replacing it, and the hibernated, persistent and target task fields work the same
     * way.
     */
    ReadLaunchedAppsTask mReadRunningAppsTask;

    protected HibernatedAppsAdapter mHibernatedAppsAdapter;
    TextView mHibernatedAppsCountValue;
    protected RecyclerView mHibernatedAppsListView;
    ReadHibernatedAppsTask mReadHibernatedAppsTask;

    protected PersistentAppsAdapter mPersistentAppsAdapter;
    protected RecyclerView mPersistentAppsListView;
    ReadPersistentAppsTask mReadPersistentAppsTask;


    /**
     * Activity context captured in onCreate; the dialog factory and selection listener copy it in
     * their constructors, so it must be set before they are built.
     */
    Context mContext;
    TextView mFreeRamView;
    TextView mUsedRamView;
    TextView mTotalRamView;
    ReadTargetAppsTask mReadTargetAppsTask;
    /**
     * Created once in onCreate, shown by checkStartConstraints when the overlay permission is
     * missing, and dismissed in onDestroy.
     */
    AppCompatDialog mRequestOverlayPermissionDialog;

    protected FloatingActionButton mAddBtn;


    /**
     * A single listener instance that every installed-apps dialog shares; onResume attaches it
     * again to an existing dialog.
     */
    protected ItemSelectionListenerImp mItemSelectionListener;

    protected InstalledAppsFactory mInstalledAppsFactory;
    protected DefaultListDialog mInstalledAppsDialog;

    TextView mAppListTitle;

    View mPersistentAppsPanel;
    /**
     * Taken from the activity's layout, not the fragment's, so it acts as one shared busy
     * indicator; hideActionProgress hides it only when all four per-list progress bars are gone.
     */
    ProgressBar mActionProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mContext = getActivity();

        // A Handler created without a looper binds to the calling thread's looper, here the main
        // thread, so runnables posted to it may touch views.
        mUiHandler = new Handler();
        startBackgroundThread();

        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);

        // The three permission dialogs are built once here and reused on every check.
        mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());

        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());

        mRequestWriteSettingsPermissionDialog = PermissionManager.createRequestWriteSettingsPermissionDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);
        return view;
    }

    /**
     * Locale-aware ordering by entry title, so a Collator places accented letters next to their
     * base letters rather than ordering by raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * Looks up the views, restores the expanded or collapsed state of the four panels from
     * settings, and sets up the four RecyclerViews, the buttons, the filter switches and the mode
     * radios. It also makes sure at least one of the user-app and system-app filters is on.
     */
    public void initView(View view) {
      mListView = view.findViewById(R.id.list);
      mAddBtn = view.findViewById(R.id.add);
mRunningAppsListView = view.findViewById(R.id.running_apps_list);
        mHibernatedAppsListView = view.findViewById(R.id.hibernated_apps_list);
        mStartBtn = view.findViewById(R.id.start);

      mRamProgress = view.findViewById(R.id.ram_progress);
mPersistentAppsListView = view.findViewById(R.id.persistent_apps_list);
// Found through getActivity(), not the inflated view, so this line needs the fragment attached to
// its activity.
mActionProgress = (ProgressBar) getActivity().findViewById(R.id.action_progress);

        mUsedRamView = view.findViewById(R.id.used_ram);
        mTotalRamView = view.findViewById(R.id.total_ram);
        final SwitchCompat userAppsSwitch = view.findViewById(R.id.user_apps);
        final SwitchCompat systemAppsSwitch = view.findViewById(R.id.system_apps);
        mAppListTitle = view.findViewById(R.id.applist_title);

mRunningAppsCountValue = view.findViewById(R.id.running_apps_count);
        mHibernatedAppsCountValue = view.findViewById(R.id.hibernated_apps_count);

        TextView runningAppsTitle = view.findViewById(R.id.running_apps_title);
        
        TextView hibernatedAppsTitle = view.findViewById(R.id.hibernated_apps_title);
        TextView persistentAppsTitle = view.findViewById(R.id.persistent_apps_title);

        final RadioButton allAppsRadio = view.findViewById(R.id.radio_all_apps);
        final RadioButton selectedAppsRadio = view.findViewById(R.id.radio_selected_apps);

        mRunningListProgress = view.findViewById(R.id.running_list_progress);
        mSelectionListProgress = view.findViewById(R.id.selection_list_progress);
        mPersistentListProgress = view.findViewById(R.id.persistent_list_progress);
        mHibernatedListProgress = view.findViewById(R.id.hibernated_list_progress);
        mFreeRamView = view.findViewById(R.id.free_ram);

        final ImageView selectionListToggle = view.findViewById(R.id.toggle_selection_list);
        final View selectionListContent = view.findViewById(R.id.selection_list_content);

        final ImageView hibernatedListToggle = view.findViewById(R.id.toggle_hibernated_list);
        final View hibernatedListContent = view.findViewById(R.id.hibernated_list_content);

        final ImageView runningListToggle = view.findViewById(R.id.toggle_running_list);
        final View runningListContent = view.findViewById(R.id.running_list_content);

        final ImageView persistentListToggle = view.findViewById(R.id.toggle_persistent_list);
        final View persistentListContent = view.findViewById(R.id.persistent_list_content);

        mPersistentAppsPanel = view.findViewById(R.id.persistent_apps_panel);

        final ImageView closePersistentAppsBtn = view.findViewById(R.id.close_persistent_apps);

        final ImageView clearPersistentListBtn = view.findViewById(R.id.clear_persistent_list);

        // Created here but only given to the persistent list further down.
        LinearLayoutManager persistentLayoutManager = new LinearLayoutManager(mContext);
        persistentLayoutManager.setAutoMeasureEnabled(true);

        final ImageView showSystemAppsBtn = view.findViewById(R.id.show_system_apps);

        TextView systemAppsTitle = view.findViewById(R.id.system_apps_title);

        final View systemAppsPanel = view.findViewById(R.id.system_apps_panel);


        // Pro builds hide the system-apps panel completely. Otherwise the eye button opens
        // FragmentWrapperActivity and asks it, through the KEY_FRAGMENT extra, to show the
        // system-apps fragment.
        if(App.isPro()) {
            systemAppsPanel.setVisibility(View.GONE);
        } else {
            Drawable showSystemAppsIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_eye);
            showSystemAppsIcon = UiUtil.tintIcon(getActivity(), showSystemAppsIcon);
            showSystemAppsBtn.setImageDrawable(showSystemAppsIcon);
            showSystemAppsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            showSystemAppsBtn.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(final View v) {
                    Intent intent = new Intent(getActivity(), FragmentWrapperActivity.class);
                    intent.putExtra(FragmentWrapperActivity.KEY_FRAGMENT, FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS);
                    startActivity(intent);
                }
            });
        }

        // The two tinted arrow icons are shared by all four panel toggles: up means expanded and
        // down means collapsed.
        final Drawable arrowUpIcon = UiUtil.tintIcon(getActivity(), ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_up));

        final Drawable arrowDownIcon = UiUtil.tintIcon(getActivity(), ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down));

        // Applies the stored expanded flag to the toggle icon and the content visibility. It runs
        // once right away so the panel matches the saved state, and again after each click flips
        // that flag, so the choice survives restarts.
        final Runnable selectionListUpdater = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandSelectionList()) {
                    selectionListToggle.setImageDrawable(arrowUpIcon);
                    selectionListContent.setVisibility(View.VISIBLE);
                } else {
                    selectionListToggle.setImageDrawable(arrowDownIcon);
                    selectionListContent.setVisibility(View.GONE);
                }
            }
        };

        selectionListUpdater.run();

        selectionListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.i().setExpandSelectionList(!SettingsHelper.i().getExpandSelectionList());
                selectionListUpdater.run();
            }
        });

        // The same expand and collapse logic for the hibernated list, backed by its own settings
        // flag.
        final Runnable hibernatedListUpdater = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandHibernatedList()) {
                    hibernatedListToggle.setImageDrawable(arrowUpIcon);
                    hibernatedListContent.setVisibility(View.VISIBLE);
                } else {
                    hibernatedListToggle.setImageDrawable(arrowDownIcon);
                    hibernatedListContent.setVisibility(View.GONE);
                }
            }
        };

        hibernatedListUpdater.run();

        hibernatedListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.i().setExpandHibernatedList(!SettingsHelper.i().getExpandHibernatedList());
                hibernatedListUpdater.run();
            }
        });

        // The same expand and collapse logic for the running list.
        final Runnable runningListUpdater = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandRunningList()) {
                    runningListToggle.setImageDrawable(arrowUpIcon);
                    runningListContent.setVisibility(View.VISIBLE);
                } else {
                    runningListToggle.setImageDrawable(arrowDownIcon);
                    runningListContent.setVisibility(View.GONE);
                }
            }
        };

        runningListUpdater.run();

        runningListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.i().setExpandRunningList(!SettingsHelper.i().getExpandRunningList());
                runningListUpdater.run();
            }
        });

        // The same expand and collapse logic for the persistent list.
        final Runnable persistentListUpdater = new Runnable() {
            @Override
            public void run() {
                if(SettingsHelper.i().getExpandPersistentList()) {
                    persistentListToggle.setImageDrawable(arrowUpIcon);
                    persistentListContent.setVisibility(View.VISIBLE);
                } else {
                    persistentListToggle.setImageDrawable(arrowDownIcon);
                    persistentListContent.setVisibility(View.GONE);
                }
            }
        };

        persistentListUpdater.run();

        persistentListToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.i().setExpandPersistentList(!SettingsHelper.i().getExpandPersistentList());
                persistentListUpdater.run();
            }
        });

        // Placeholder text until onResume writes the formatted free-memory figure.
        mFreeRamView.setText(" : ");

      LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
      layoutManager.setAutoMeasureEnabled(true);

      // Target list setup. Each of the four lists gets its own LinearLayoutManager, because a
      // layout manager can be attached to only one RecyclerView.
      mAdapter = new TargetAppsAdapter(getActivity());
      mListView.setAdapter(mAdapter);
      mListView.setHasFixedSize(true);
      mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
      mListView.setLayoutManager(layoutManager);
      mListView.setNestedScrollingEnabled(true);

        registerForContextMenu(mListView);
//-----------------------------mRunningAppsListView and mHibernatedAppsListView--------------------------------------------------


LinearLayoutManager runningLayoutManager = new LinearLayoutManager(mContext);
        runningLayoutManager.setAutoMeasureEnabled(true);

      // Running-apps list; its entries come from onReadRunningAppsCompleted.
      mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
      mRunningAppsListView.setAdapter(mRunningAppsAdapter);
      mRunningAppsListView.setHasFixedSize(true);
      mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
      mRunningAppsListView.setLayoutManager(runningLayoutManager);
      mRunningAppsListView.setNestedScrollingEnabled(true);

        registerForContextMenu(mRunningAppsListView);


LinearLayoutManager hibernatedLayoutManager = new LinearLayoutManager(mContext);
        hibernatedLayoutManager.setAutoMeasureEnabled(true);

        // Hibernated-apps list; its entries come from onReadHibernatedAppsCompleted.
        mHibernatedAppsAdapter = new HibernatedAppsAdapter(getActivity());
        mHibernatedAppsListView.setAdapter(mHibernatedAppsAdapter);
        mHibernatedAppsListView.setHasFixedSize(true);
        mHibernatedAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mHibernatedAppsListView.setLayoutManager(hibernatedLayoutManager);
        mHibernatedAppsListView.setNestedScrollingEnabled(true);

        registerForContextMenu(mHibernatedAppsListView);
//-----------------------Persistent------------------------------------------------------



        mPersistentAppsAdapter = new PersistentAppsAdapter(getActivity());
        mPersistentAppsListView.setAdapter(mPersistentAppsAdapter);
        mPersistentAppsListView.setHasFixedSize(true);
        mPersistentAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mPersistentAppsListView.setLayoutManager(persistentLayoutManager);
        mPersistentAppsListView.setNestedScrollingEnabled(true);

      registerForContextMenu(mPersistentAppsListView);

        // mutate() gives this drawable its own state, so tinting it does not recolor other
        // drawables loaded from the same resource.
        Drawable persistentListTrashIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_delete_all).mutate();
        persistentListTrashIcon = UiUtil.tintIcon(getActivity(), persistentListTrashIcon);
        clearPersistentListBtn.setImageDrawable(persistentListTrashIcon);
        clearPersistentListBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clearPersistentListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The database work runs on the background handler. getAll is read before
                // deleteAll, so the rows copied back into the custom list are captured before they
                // are erased. The final PersistentAppsListChangedEvent reaches onEvent, which
                // reloads the persistent and running lists.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AppEntity> selectedApps = PersistentAppDB.getAll();
                        // in custom list mode the cleared apps are moved back into the custom list
                        boolean updateCustomList = !SettingsHelper.i().getCloseAll();
                        if(updateCustomList) {
                            CustomAppDB.add(selectedApps);
                            EventBus.getDefault().post(new TargetAppListChangedEvent());
                        }
                        PersistentAppDB.deleteAll();

                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }
                });
            }
        });

        // "smcp" is the OpenType small-caps feature; setFontFeatureSettings exists only from API
        // 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          runningAppsTitle.setFontFeatureSettings("smcp");
          mAppListTitle.setFontFeatureSettings("smcp");
          hibernatedAppsTitle.setFontFeatureSettings("smcp");
          persistentAppsTitle.setFontFeatureSettings("smcp");
          systemAppsTitle.setFontFeatureSettings("smcp");
        }

        // Button that hibernates every app in the persistent list at once.
        Drawable sleepIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_hibernate).mutate();
        sleepIcon = UiUtil.tintIcon(getActivity(), sleepIcon);
        closePersistentAppsBtn.setImageDrawable(sleepIcon);
        closePersistentAppsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closePersistentAppsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Collects the package names, clears the persistent table and then passes the
                // names to ServerManager.hibernate. When the table is empty, neither the delete
                // nor the hibernate call happens.
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> packages = new ArrayList<>();
                        List<AppEntity> apps = PersistentAppDB.getAll();
                        if (!apps.isEmpty()) {

                            for (AppEntity app : apps) {
                                packages.add(app.getPackage());
                            }

                            PersistentAppDB.deleteAll();

                            ServerManager.hibernate(packages);
                        }
                    }
                });
            }
        });

// When both the user-app and system-app filters are off, this turns user apps on first.
// buildEntries adds only the categories whose flag is set, so otherwise the dialog would be empty.
// setChecked(true) also fires the switch listener, which stores the flag and reloads the lists.
mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps()) {
                    SettingsHelper.i().setCloseUserApps(true);
                    userAppsSwitch.setChecked(true);
                }
                selectApp();
            }
        });

// Closing starts only after checkStartConstraints passes. The same both-filters-off guard runs
// before the no-argument ServerManager.hibernate().
mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(checkStartConstraints()) {
                    if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps()) {
                        SettingsHelper.i().setCloseUserApps(true);
                        userAppsSwitch.setChecked(true);
                    }
                    ServerManager. hibernate();

                }
            }
        });

// The 0 to 100 range matches the percentage from MemoryUtil.getUsedMemoryPercent().
mRamProgress.setSuffixText("%");
mRamProgress.setProgress(0);mRamProgress.setMax(100);

// Keeps at least one filter enabled. This runs before the switch listeners are attached, so the
// setChecked calls below only restore state and start no reloads.
if(!(SettingsHelper.i().getCloseUserApps() || SettingsHelper.i().getCloseSystemApps())) {
            SettingsHelper.i().setCloseUserApps(true);
        }

userAppsSwitch.setChecked(SettingsHelper.i().getCloseUserApps());

        // Non-pro builds always show the system switch as off, whatever flag is stored.
        if(App.isPro()) {
            systemAppsSwitch.setChecked(SettingsHelper.i().getCloseSystemApps());
        } else {
            systemAppsSwitch.setChecked(false);
        }

        // Stores the new filter, then posts the four reloads to the UI handler so they run after
        // this callback returns, and each task reads the updated flags when it starts.
        userAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.i().setCloseUserApps(isChecked);

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        readPersistentApps();
                        readHibernatedApps();

                        readTargetApps();
                    }
                });
            }
        });

        systemAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A non-pro attempt to turn system apps on is undone. setChecked(false) calls this
                // listener again with false, which takes the else branch, stores false and
                // reloads. So one tap ends with the flag false and the lists refreshed.
                if(isChecked && !App.isPro()) {
                    buttonView.setChecked(false);
                } else {
                    SettingsHelper.i().setCloseSystemApps(isChecked);

                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readRunningApps();
                            readPersistentApps();
                            readHibernatedApps();

                            readTargetApps();
                        }
                    });
                }
            }
        });

        // The radios are restored from the close-all setting before the listener is attached, so
        // this causes no reload.
        if(SettingsHelper.i().getCloseAll()) {
            allAppsRadio.setChecked(true);
            selectedAppsRadio.setChecked(false);
        } else {
            allAppsRadio.setChecked(false);
            selectedAppsRadio.setChecked(true);
        }

        // The close-all mode follows this radio's checked state alone. The target reload also
        // switches the list title between the whitelist and custom-list strings.
        allAppsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.i().setCloseAll(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readTargetApps();
                        readRunningApps();

                    }
                });
            }
        });
    }

    /**
     * Shows the progress bars through the UI handler, because EventBus handlers may call this off
     * the main thread. It then replaces any running target task and delivers the result to
     * onReadTargetAppsCompleted.
     */
    private void readTargetApps() {
        LogHelper.log(TAG, "readTargetApps ");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSelectionListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        // Cancels the old task and clears its listener, so the superseded task no longer calls
        // back into this fragment and only the newest result fills the list.
        if(null != mReadTargetAppsTask) {
            mReadTargetAppsTask.cancel(true);
            mReadTargetAppsTask.setListener(null);
        }

        mReadTargetAppsTask = new ReadTargetAppsTask(mUiHandler);
        mReadTargetAppsTask.setListener(this);
        mReadTargetAppsTask.execute();
    }

    /**
     * Running-apps reload. The filter flags are copied into the task when it starts, so a later
     * filter change needs a new read, which the switch listeners start.
     */
    private void readRunningApps() {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(null != mReadRunningAppsTask) {
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
        }

        mReadRunningAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadRunningAppsTask.setListener(this);
        mReadRunningAppsTask.enableSystemApps(SettingsHelper.i().getCloseSystemApps());
        mReadRunningAppsTask.enableUserApps(SettingsHelper.i().getCloseUserApps());
        mReadRunningAppsTask.execute();
    }

    /**
     * Persistent-apps reload; the result arrives in onReadPersistentAppsCompleted.
     */
    private void readPersistentApps() {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mPersistentListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(null != mReadPersistentAppsTask) {
            mReadPersistentAppsTask.cancel(true);
            mReadPersistentAppsTask.setListener(null);
        }

        mReadPersistentAppsTask = new ReadPersistentAppsTask(mUiHandler);
        mReadPersistentAppsTask.setListener(this);
        mReadPersistentAppsTask.execute();
    }

    /**
     * Hibernated-apps reload, filtered by the user-app and system-app settings read at this
     * moment.
     */
    private void readHibernatedApps() {

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mHibernatedListProgress.setVisibility(View.VISIBLE);
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(null != mReadHibernatedAppsTask) {
            mReadHibernatedAppsTask.cancel(true);
            mReadHibernatedAppsTask.setListener(null);
        }

        mReadHibernatedAppsTask = new ReadHibernatedAppsTask(mUiHandler);
        mReadHibernatedAppsTask.setListener(this);
        mReadHibernatedAppsTask.enableSystemApps(SettingsHelper.i().getCloseSystemApps());
        mReadHibernatedAppsTask.enableUserApps(SettingsHelper.i().getCloseUserApps());
        mReadHibernatedAppsTask.execute();
    }

protected AppCompatDialog mRequestAccessibilityPermissionDialog;

    /**
     * Checks the requirements for closing apps in order. The overlay permission is needed only
     * when the progress window setting is on; the accessibility service is always needed. The
     * first missing one shows its dialog and returns false. For example, with the progress window
     * off and the service enabled, it returns true without checking the overlay.
     */
    public boolean checkStartConstraints() {

        boolean showProgressDialog = App.settings().getShowProgressWindow();

        if (showProgressDialog) {
            boolean hasOverlayPermission = OverlayPermission.hasOverlayPermissionGranted();
            if (!hasOverlayPermission) {
                mRequestOverlayPermissionDialog.show();
                return false;
            }
        }

        boolean isAccessibilityServiceEnabled = FeatureUtil.isAccessibilityServiceEnabled();
        if (!isAccessibilityServiceEnabled) {
            mRequestAccessibilityPermissionDialog.show();
            return false;
        }

        return true;
    }

    protected AppCompatDialog mRequestWriteSettingsPermissionDialog;

    /**
     * Needs the permission to write system settings; if it is missing, the request dialog is shown
     * and false is returned.
     */
    public boolean checkSleepConstraints() {

      boolean hasAccess = PermissionManager.canWriteSystemSettings();
      if(!hasAccess) {
        mRequestWriteSettingsPermissionDialog.show();
        return false;
      }

      return true;
    }

/**
 * EventBus calls plain onEvent methods on the posting thread, which for events posted here is the
 * background handler thread. That is why the read methods post their view changes to mUiHandler.
 * These handlers fire only between registerSticky in onResume and unregister in onPause.
 */
public void onEvent(PersistentAppsListChangedEvent evt) {
        readPersistentApps();
        readRunningApps();
    }

    /**
     * A change to the installed apps can affect which apps are running or hibernated, so both
     * lists reload.
     */
    public void onEvent(InstalledAppsListChangedEvent evt) {
        readRunningApps();
        readHibernatedApps();
    }

    /**
     * A target-list change alters which apps the running and hibernated lists show, so all three
     * reload.
     */
    public void onEvent(TargetAppListChangedEvent evt) {
        readTargetApps(); readRunningApps(); readHibernatedApps();
    }

    /**
     * Exception-list changes reload the same three lists as target-list changes.
     */
    public void onEvent(ExceptionListChangedEvent evt) {
        readTargetApps();
        readRunningApps();
        readHibernatedApps();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");

        // Guards the getAction() calls below against a missing intent.
        if (null == getActivity().getIntent()) {
            return;
        }

        if (MainActivity.ACTION_CHECK_START_PERMISSIONS.equals(getActivity().getIntent().getAction())) {
            checkStartConstraints();
        } else if (MainActivity.ACTION_CHECK_SLEEP_PERMISSIONS.equals(getActivity().getIntent().getAction())) {
            checkSleepConstraints();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

System.gc();

// A percentage from 0 to 100, matching the gauge's range.
mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());

        mUsedRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getUsedMemoryInBytes()));
        mFreeRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));
        mTotalRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getTotalMemoryInBytes()));

        // The persistent panel appears only when the setting to show closing failures is on.
        if (App.settings().getShowClosingFailureList()) {
            mPersistentAppsPanel.setVisibility(View.VISIBLE);
        } else {
            mPersistentAppsPanel.setVisibility(View.GONE);
        }

        // A dialog that is still open gets the shared listener attached again, so selections made
        // in it keep reaching this fragment.
        if(null != mInstalledAppsDialog) {
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }

        readHibernatedApps();
        readRunningApps();
        readPersistentApps();
        readTargetApps();

        // With a sticky registration, the latest sticky event of each handled type is delivered
        // immediately, which can start another reload.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");

        EventBus.getDefault().unregister(this);
        hideProgressViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");

        if(null != mReadTargetAppsTask) {
            mReadTargetAppsTask.setListener(null);
        }

        if(null != mReadHibernatedAppsTask) {
            mReadHibernatedAppsTask.setListener(null);
        }

        if(null != mReadRunningAppsTask) {
            mReadRunningAppsTask.setListener(null);
        }

        if(null != mReadPersistentAppsTask) {
            mReadPersistentAppsTask.setListener(null);
        }

        ActivityHelper.dismissDialog(mRequestAccessibilityPermissionDialog); ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);

        ActivityHelper.dismissDialog(mRequestWriteSettingsPermissionDialog);

        stopBackgroundThread();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * One progress bar per list: each read method shows it and that list's completion callback
     * hides it.
     */
    ProgressBar mRunningListProgress;
    ProgressBar mSelectionListProgress;
    ProgressBar mPersistentListProgress;
    ProgressBar mHibernatedListProgress;

    /**
     * mUiHandler runs on the main looper. The two fields below are volatile because the lifecycle
     * writes them while other threads may read them.
     */
    protected Handler mUiHandler;
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    /**
     * Hides the shared action bar and the per-list bars when the fragment pauses.
     */
    public void hideProgressViews() {
        mActionProgress.setVisibility(View.GONE);
        mPersistentListProgress.setVisibility(View.GONE);
        mRunningListProgress.setVisibility(View.GONE);
        mSelectionListProgress.setVisibility(View.GONE);
    }

    /**
     * Runnables posted to mAsyncHandler run one at a time in posting order on this thread's
     * looper, so the database edits made by the clear, hibernate and selection handlers never
     * overlap. A failure here is only logged, which leaves mAsyncHandler null.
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

    /**
     * quitSafely, available from API 18, lets messages that are already due finish first; quit
     * drops everything pending. Both fields are then cleared.
     */
    private void stopBackgroundThread() {
        try {
            if (null != mThread) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }

                mThread = null;
            }

            if(null != mAsyncHandler) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * True only while the activity exists and is not finishing, and the fragment is added and not
     * detached or being removed. selectApp uses this before showing a dialog.
     */
    public boolean isUiAvailable() {
        FragmentActivity activity = getActivity();

        return null != activity
                && !activity.isFinishing()
                && !isDetached()
                && !isRemoving()
                && isAdded();
    }

    /**
     * Each completion callback calls this, so whichever list finishes last hides the shared bar.
     * For example, if running apps finish while hibernated apps are still loading, the shared bar
     * stays visible until the hibernated callback.
     */
    public void hideActionProgress() {

        if(mHibernatedListProgress.getVisibility() == View.GONE
                && mPersistentListProgress.getVisibility() == View.GONE
                && mRunningListProgress.getVisibility() == View.GONE
                && mSelectionListProgress.getVisibility() == View.GONE) {

            mActionProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a fresh multi-select dialog, themed from the customDynamicDialog attribute
     * and fed by the shared factory and listener. It is shown only if isUiAvailable confirms the
     * fragment can still host it.
     */
    public void selectApp() {

        int theme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);

        mInstalledAppsDialog = new DefaultListDialog(mContext.getResources().getString(R.string.uiApps_dialogTitle), mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(theme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();
        if (isUiAvailable()) {
            mInstalledAppsDialog.show(fm, DefaultListDialog.TAG);
        }
    }

    /**
     * In close-all mode the package goes to the exception table, otherwise to the custom table. A
     * null package is ignored, and the result is true in every case.
     */
    public boolean addApp(String packageName) {

        if(null != packageName) {
            AppEntity app = new AppEntity(packageName);

            if (SettingsHelper.i().getCloseAll()) {
                ExceptionAppDB.add(app);
            } else {
              CustomAppDB.add(app);
            }
        }

        return true;
    }

    @Override
    public void onReadTargetAppsCompleted(List<TargetAppEntry> apps) {
        LogHelper.log("onReadTargetAppsCompleted");

      if (App.settings().getCloseAll()) {
            mAppListTitle.setText(R.string.uiMain_whitelist_apps);
        } else {
            mAppListTitle.setText(R.string.uiMain_customList);
        }
     mAdapter.setData(apps);

        mSelectionListProgress.setVisibility(View.GONE);
        hideActionProgress();
    }

    @Override
    public void onReadPersistentAppsCompleted(final List<String> data) {

        mPersistentAppsAdapter.setData(data);

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mPersistentListProgress.setVisibility(View.GONE);

                hideActionProgress();
            }
        });

        System.gc();
    }

    @Override
    public void onReadHibernatedAppsCompleted(final List<String> apps) {

        mHibernatedAppsAdapter.setData(apps);
        mHibernatedAppsCountValue.setText(""+apps.size());

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mHibernatedListProgress.setVisibility(View.GONE);

                hideActionProgress();
            }
        });

        System.gc();
    }

    @Override
    public void onReadRunningAppsCompleted(final List<String> apps) {

        mRunningAppsAdapter.setData(apps);
        mRunningAppsCountValue.setText(""+apps.size());

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.GONE);

                hideActionProgress();
            }
        });

        System.gc();
    }

/**
 * Supplies entries and icons to the installed-apps dialog. It holds the fragment only through a
 * WeakReference, so the dialog does not keep a destroyed fragment alive.
 */
static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {

        Context mContext;

        WeakReference<MainFragment> mOuterPtr;

        /**
         * Copies frg.mContext at construction, so the fragment's onCreate must have set it first.
         */
        public InstalledAppsFactory(MainFragment frg) {
            mContext = frg.mContext;
            mOuterPtr = new WeakReference<MainFragment>(frg);
        }

        @Override
        public Drawable buildIcon(Entry entry) {

            MainFragment frg = mOuterPtr.get();

            if(null == frg || !frg.isAdded()) return null;

            return PackageHelper.getAppIcon(frg.mContext, entry.getId());
        }

        @Override
        public Drawable buildEndIcon(Entry entry) {
            return null;
        }

        @Override
        public List<Entry> buildEntries() {

            MainFragment frg = mOuterPtr.get();

            if(null == frg || !frg.isAdded()) return null;

            List<Entry> userApps = new ArrayList<>();
            List<Entry> systemApps = new ArrayList<>();
            List<Entry> entries = new ArrayList<>();

            // The apps left out depend on the mode: exception entries in close-all mode,
            // custom-list entries otherwise. These are the same tables addApp writes to.
            List<AppEntity> selected = SettingsHelper.i().getCloseAll() ?
                    ExceptionAppDB.getAll() : CustomAppDB.getAll();

            List<String> removable = new ArrayList<>();

            for (AppEntity target : selected) {
                removable.add(target.getPackage());
            }

            if (SettingsHelper.i().getCloseUserApps()) {

                List<String> source = SystemUtil.getUserApps(mContext, true);

                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

                for (int i = 0; i < source.size(); i++) {

                    String pkg = source.get(i);

                    if(null != pkg && !removable.contains(pkg)) {

                        String label = PackageHelper.getAppLabel(mContext, pkg);

                        // Apps with an empty label appear under their package name, so no row is
                        // blank.
                        if(label.isEmpty()) {
                            label = pkg;
                        }

                        userApps.add(new Entry(pkg, label));
                    }
                }

                Collections.sort(userApps, ALPHA_COMPARATOR);

                entries.addAll(userApps);
            }

            if (SettingsHelper.i().getCloseSystemApps()) {
                List<String> source = SystemUtil.getSystemApps(mContext, true);

                // System apps follow the user section under their own header, sorted separately,
                // so the two groups never mix.
                entries.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));

                for (int i = 0; i < source.size(); i++) {
                    String pkg = source.get(i);

                    if(null != pkg && !removable.contains(pkg)) {

                        String label = PackageHelper.getAppLabel(mContext, pkg);

                        if(label.isEmpty()) {
                            label = pkg;
                        }

                        systemApps.add(new Entry(pkg, label));
                    }
                }

                Collections.sort(systemApps, ALPHA_COMPARATOR);

                entries.addAll(systemApps);
            }

            return entries;
        }
    }

    /**
     * Receives the dialog's selections and does the database work on the fragment's background
     * handler. Like the factory, it holds the fragment only weakly.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener {

        Context mContext;

        WeakReference<MainFragment> mOuterPtr;

        public ItemSelectionListenerImp(MainFragment fragment) {
            mContext = fragment.mContext;
            mOuterPtr = new WeakReference<MainFragment>(fragment);
        }

        @Override
        public void onItemSelected(final Entry entry) {

            final String id = entry.getId();

            LogHelper.log("onItemSelected " + id);

            final MainFragment frg  = mOuterPtr.get();

            if(null == frg || !frg.isAdded()) {
                return;
            }

            frg.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    frg.addApp(id);
                    if(null != id && PersistentAppDB.exists(id)) {
                        PersistentAppDB.delete(id);
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }

                    if(SettingsHelper.i().getCloseAll()) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }

                }
            });
        }

        @Override
        public void onItemsSelected(final List<Entry> entries) {

            LogHelper.log("onItemsSelected ");

            final MainFragment frg = mOuterPtr.get();

            if(null == frg || !frg.isAdded()) {
                return;
            }

            frg.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stays null unless at least one entry was removed from the persistent table;
                    // the check after the loop relies on that.
                    Boolean updatePersistent = null;
                    for (Entry entry : entries) {
                        String id = entry.getId();
                        frg.addApp(id);

                        if (null != id && PersistentAppDB.exists(id)) {
                            PersistentAppDB.delete(id);
                            updatePersistent = true;
                        }
                    }

                    if (SettingsHelper.i().getCloseAll()) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }

                    if (null != updatePersistent) {
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }
                }
            });
        }
    }

}
