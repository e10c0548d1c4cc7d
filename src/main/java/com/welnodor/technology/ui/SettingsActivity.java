package com.welnodor.technology.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.technology.App;
import com.welnodor.technology.prefs.SettingsFragment;
import com.welnodor.technology.utils.UiUtil;

import stylistapp.killapps.appclosestopper.R;

/**
 * Hosts SettingsFragment under the same toolbar as FragmentWrapperActivity; the fragment sets the
 * title.
 */
public class SettingsActivity extends AppCompatActivity
{
	public static String TAG = "SettingsActivity";

	@Override
	public void attachBaseContext(Context base) {
		// Wrapped before the base is attached, so this screen loads the language chosen in the
		// settings.
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme goes on before super.onCreate.
		UiUtil.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_wrapper);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionbar = getSupportActionBar();
		// The up arrow acts as Back below, so it returns to the previous screen, not to a parent
		// activity.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		// This runs on every create, so after a rotation a fresh SettingsFragment replaces the
		// restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
	}
}
