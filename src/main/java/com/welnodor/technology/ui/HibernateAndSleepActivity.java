/*
 * Shows a full-screen dimming screen that turns the screen on and appears over the lock screen. It
 * closes itself seven seconds after each intent it receives, or as soon as the user taps it. A tap
 * also drops any pending timed finish and calls ServerManager.requestRelease before finishing.
 */
package com.welnodor.technology.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.logic.ServerManager;

import stylistapp.killapps.appclosestopper.R;

public class HibernateAndSleepActivity extends Activity
{
	public static String TAG = "HibernateAndSleepActivity";
	Handler  mHandler;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{
		// The no-title feature and the fullscreen flag are requested before super.onCreate and
		// setContentView, because window features cannot be requested after content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		super.onCreate(savedInstanceState);
		LogHelper.log(TAG, "onCreate");
		mHandler = new Handler();
		getWindow().addFlags(
			             WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			             WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			             WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			         );
		 setContentView(R.layout.dimming_screen);
		 // Starts the first seven-second timer for the launching intent.
		 processIntent(getIntent());
		 
		 final View content = findViewById(android.R.id.content);
		 if (content != null) 
		 {
			 content.setOnClickListener(new View.OnClickListener() 
		        {
		            @Override
		            public void onClick(View view) {
		            	// Passing null clears every pending callback on this handler, so no queued
		            	// timed finish runs after the tap.
		            	mHandler.removeCallbacksAndMessages(null);
		            	ServerManager.requestRelease();
		            	finish();
		            }
        });
		 }
	}
	
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		LogHelper.log(TAG, "onNewIntent");		 		
		processIntent(intent);
	}
	
	public void processIntent(final Intent intent) 
	{
		// Each call posts its own timer and earlier ones stay queued. A new intent therefore does
		// not extend the time: the activity still finishes 7000 ms after the first intent.
		mHandler.postDelayed(new Runnable() 
    	{	
			public void run() {
				finish();
			}
		}, 7000);

	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.log(TAG, "onResume");
    }
	
	@Override
	public void onPause() {
		super.onPause();
		LogHelper.log(TAG, "onPause");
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
    }
}
