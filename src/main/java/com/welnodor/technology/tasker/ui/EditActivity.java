package com.welnodor.technology.tasker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.technology.App;
import com.welnodor.technology.tasker.bundle.BundleScrubber;
import com.welnodor.technology.tasker.bundle.PluginBundleManager;

import stylistapp.killapps.appclosestopper.R;

/**
 * This is the "Edit" activity for the plug-in action.
 * <p>
 * This Activity can be launched in one of two states: 
 * <p>
 * <ul> 
 * <li>If {@code EXTRA_BUNDLE} is null, then there is no data from the host
 * to reload, and this Activity is in a {@code New} state</li>
 * <li>If {@code EXTRA_BUNDLE} is not null, then the bundle contains
 * information from the host that this Activity should use to reload its
 * state.</li> 
 * </ul>
 */
public final class EditActivity extends AbstractPluginActivity 
{
	RadioButton mHibernateBtn;
	RadioButton mHibernateAndSleepBtn;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}
    
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        BundleScrubber.scrub(getIntent());

		final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(localeBundle);
		setContentView(R.layout.tasker_main);
		mHibernateBtn = findViewById(R.id.radio_hibernate);
		mHibernateAndSleepBtn = findViewById(R.id.radio_hibernateAndSleep);
        // The host bundle is applied only on first creation. After recreation, the radio buttons
        // keep the state the framework restored.
        if(savedInstanceState == null)
        {
	        // If there is no valid bundle (the New state), neither button is checked. finish()
	        // then saves ACTION_HIBERNATE_AND_SLEEP, because only a checked hibernate button
	        // yields ACTION_HIBERNATE.
	        if(PluginBundleManager.isBundleValid(localeBundle))
	        {
	        	final int type = localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_ACTION);
	        	// This mirrors FireReceiver: any value other than ACTION_HIBERNATE selects
	        	// hibernate-and-sleep.
	        	if(type == PluginBundleManager.ACTION_HIBERNATE) mHibernateBtn.setChecked(true);
	        	else mHibernateAndSleepBtn.setChecked(true);
	        }
        }
	}
	@Override
    public void finish() {
		// A result is sent only when not canceled. A canceled edit leaves the host's saved setting
		// unchanged.
		if(!isCanceled()) {
			final int type;
			if(mHibernateBtn.isChecked()) type = PluginBundleManager.ACTION_HIBERNATE; 
			else type = PluginBundleManager.ACTION_HIBERNATE_AND_SLEEP;
			final Intent resultIntent = new Intent();
			final Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(), type);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
			// The blurb is the text the host shows for this action, taken from the same string
			// resources used for the matching shortcut.
			final String blurb = generateBlurb(getApplicationContext(), type);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
			setResult(Activity.RESULT_OK, resultIntent);
		}
	    super.finish();
	}	    
	/**
	 * @param context Application context.
	 * @param type The action selected for the plug-in.
	 * @return A blurb for the plug-in.
	 */
	/* package local */
	static String generateBlurb(final Context context, final int type) {
		context.getResources().getInteger(
					R.integer.twofortyfouram_locale_maximum_blurb_length);
			String text;
			if(type == PluginBundleManager.ACTION_HIBERNATE)
				text = context.getResources().getString(R.string.shortcut_hibernate);
			else text = context.getResources().getString(R.string.shortcut_hibernateAndSleep);
		return text;
	}

}
