/*
 * Builds the list of target apps on a background thread. It reads the exception list when
 * close-all is set and the custom list otherwise, then drops packages that are not installed or
 * are disabled. It keeps only the categories the close settings allow, orders the rest by app
 * label and wraps each in a TargetAppEntry. The result goes to the listener from onPostExecute on
 * the main thread.
 */
package com.welnodor.technology.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.model.TargetAppEntry;
import com.welnodor.technology.prefs.SettingsHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadTargetAppsTask extends AsyncTask<Void, Void, List<TargetAppEntry>> {

    Handler mHandler;
    Listener mListener;

    /**
     * Orders entities by app label with the default-locale Collator, so case and accents are
     * ranked by locale rules rather than by code point; each comparison looks up both labels again
     * through PackageHelper.
     */
    private static final Comparator<AppEntity> ALPHA_COMPARATOR = new Comparator<AppEntity>() {
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(AppEntity object1, AppEntity object2) {
            return sCollator.compare(PackageHelper.getAppLabel(App.getContext(), object1.getPackage()), PackageHelper.getAppLabel(App.getContext(), object2.getPackage()));
        }
    };

    public ReadTargetAppsTask(Handler handler) {
        mHandler = handler;
    }

    public void setListener(ReadTargetAppsTask.Listener listener) {
        mListener = listener;
    }

    @Override
    public List<TargetAppEntry> doInBackground(Void... params) {
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());

        List<AppEntity> dbEntries;
        if (App.settings().getCloseAll()) {
            dbEntries = ExceptionAppDB.getAll();
        } else {
            dbEntries = CustomAppDB.getAll();
        }
        List<AppEntity> userAppEntities = new ArrayList<>();
        List<AppEntity> systemAppEntities = new ArrayList<>();

        for (AppEntity entity: dbEntries) {
            Context context = App.getContext();
            if (!PackageHelper.isPackageInstalled(context, entity.getPackage()))
                continue;

            if (SystemUtil.isSystemApp(entity.getPackage()))
                systemAppEntities.add(entity);
            else
                userAppEntities.add(entity);
        }
        // The list returned by the query is reused: it is emptied here and refilled with the
        // sorted user apps followed by the sorted system apps.
        dbEntries.clear();

        Collections.sort(userAppEntities, ALPHA_COMPARATOR);
        Collections.sort(systemAppEntities, ALPHA_COMPARATOR);
        dbEntries.addAll(userAppEntities);
        dbEntries.addAll(systemAppEntities);

        List<TargetAppEntry> apps = new ArrayList<>();
        // This sort reorders the whole combined list by label again; because Collections.sort is
        // stable, the earlier split only decides that a user app comes before a system app with an
        // equal label.
        Collections.sort(dbEntries, ALPHA_COMPARATOR);

        for (AppEntity entity: dbEntries) {
            if (!SystemUtil.isAppEnabled(entity.getPackage()))
                continue;

            boolean isSystemApp = SystemUtil.isSystemApp(entity.getPackage());
            if (isSystemApp && !SettingsHelper.i().getCloseSystemApps())
                continue;

            if (!isSystemApp && !SettingsHelper.i().getCloseUserApps())
                continue;

            TargetAppEntry app = new TargetAppEntry(App.getContext(), entity);
            apps.add(app);
        }
        return apps;
    }

    @Override
    public void onPostExecute(List<TargetAppEntry> result) {
        if (mListener != null) {
            mListener.onReadTargetAppsCompleted(result);
        }

    }

    public interface Listener {
        void onReadTargetAppsCompleted(List<TargetAppEntry> apps);
    }
}
