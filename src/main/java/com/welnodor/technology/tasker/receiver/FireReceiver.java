package com.welnodor.technology.tasker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.logic.ServerManager;
import com.welnodor.technology.tasker.bundle.BundleScrubber;
import com.welnodor.technology.tasker.bundle.PluginBundleManager;

/**
 * This is the "fire" BroadcastReceiver for the plug-in action.
 * <p>
 * It listens for "fire" Intents to indicate that this plug-in's setting should be acted upon.
 * <p>
 * The information for a specific plug-in instance is passed with the {@code
 * EXTRA_BUNDLE} extra.
 */
public final class FireReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		LogHelper.log("FireReceiver FireReceiver");
		 if("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
		 {
			 // The outer intent is scrubbed before any extra is read from it, and the inner bundle
			 // is scrubbed before its keys are read.
			 BundleScrubber.scrub(intent);
	         final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
	         BundleScrubber.scrub(bundle);
	         // If the bundle fails validation, the broadcast is ignored and no server call is
	         // made.
	         if(PluginBundleManager.isBundleValid(bundle))
	         {
	        	 int action = bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_ACTION);
	        	 LogHelper.log("action " + action );
	        	 // Only ACTION_HIBERNATE maps to plain hibernate. Every other stored value runs
	        	 // hibernateThenSleep.
	        	 if(action == PluginBundleManager.ACTION_HIBERNATE)
	        	 {
	        		 ServerManager.hibernate();
	        	 }
	        	 else
	        	 {
	        		 ServerManager.hibernateThenSleep();
	        	 }
	         }
		 }

	}
}
