/*
 * Hosts one fragment, chosen by the int extra KEY_FRAGMENT. onCreate applies the theme, inflates
 * the wrapper layout, sets the toolbar as the action bar and replaces the content container with
 * the chosen fragment. A missing or non-positive extra finishes the activity at once.
 */
package com.welnodor.technology.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.main.SystemAppsFragment;
import com.welnodor.technology.utils.UiUtil;

import stylistapp.killapps.appclosestopper.R;

public class FragmentWrapperActivity extends AppCompatActivity
{
	/**
	 * Values for KEY_FRAGMENT. loadFragment compares them through intValue, so callers pass them
	 * as plain ints.
	 */
	public static        Integer FRAGMENT_SETTINGS    = 1;
	public static        Integer FRAGMENT_ABOUT       = 2;
	public static        Integer FRAGMENT_SYSTEM_APPS = 3;
	public static        String  KEY_FRAGMENT         = "keyFragment";
	public static        String  TAG                  = "FragmentWrapperActivity";

	private Context mContext;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// Applied before super.onCreate so the theme is in effect when the layout is inflated.
		UiUtil.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_wrapper);
		// The default of 0 sends a missing extra to the finish branch below.
		final int fragmentType = this.getIntent().getIntExtra(KEY_FRAGMENT, 0);

		if (fragmentType > 0) {
			// The action bar is set up before the fragment is added, since AboutFragment sets its
			// title on this action bar in onActivityCreated.
			setupActionbar();
			loadFragment(fragmentType);
		} else {
			finish();
			return;
		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG, "onDestroy");
	}

	private void setupActionbar() 
	{
		final Toolbar toolbar = findViewById(R.id.toolbar);
 		setSupportActionBar(toolbar);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
 		actionbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The toolbar's up arrow acts as a back press.
				onBackPressed();
			}
		});
	}

	private void loadFragment(int fragmentType) {
		Fragment fragment;
		// Any positive type other than FRAGMENT_ABOUT or FRAGMENT_SYSTEM_APPS, FRAGMENT_SETTINGS
		// included, keeps this empty Fragment.
		fragment = new Fragment();
		if (fragmentType == FRAGMENT_ABOUT.intValue())
			fragment = new AboutFragment();
		else if (fragmentType == FRAGMENT_SYSTEM_APPS.intValue())
			fragment = new SystemAppsFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commit();
	}
}
