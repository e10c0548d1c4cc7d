package com.welnodor.technology.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.technology.logic.ReadLaunchedSystemAppsTask;
import com.welnodor.technology.shared.DividerItemDecoration;

import java.util.List;

/**
 * The running system apps, behind the main screen's show-system-apps button, which only builds
 * that may not close system apps have. The rows only show the apps, so nothing here force-stops
 * one.
 */
public class SystemAppsFragment extends Fragment implements ReadLaunchedSystemAppsTask.Listener {

    public static String TAG = "SystemAppsFragment";

    HibernatedAppsAdapter mAdapter;
    ReadLaunchedSystemAppsTask mReadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView listView = new RecyclerView(getActivity());
        // This adapter sets no click handler, so the rows only show the apps.
        mAdapter = new HibernatedAppsAdapter(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        listView.setAdapter(mAdapter);

        // Created on the main thread, since onCreateView runs there, so the handler posts to the
        // main looper.
        mReadTask = new ReadLaunchedSystemAppsTask(new Handler());
        mReadTask.setListener(this);
        // A new read starts each time the view is created, for example on return from the back
        // stack.
        mReadTask.execute();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached, so a late result does not reach a list that is gone.
        mReadTask.cancel(true);
        mReadTask.setListener(null);
    }

    @Override
    public void onReadLaunchedAppsCompleted(List<String> apps) {
        // The adapter keeps this list as it is, without copying it.
        mAdapter.setData(apps);
    }
}
