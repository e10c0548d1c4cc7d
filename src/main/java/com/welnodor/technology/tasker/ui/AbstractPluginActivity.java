package com.welnodor.technology.tasker.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the plug-in's edit screen. Leaving it saves, as the host expects; the Cancel menu item
 * leaves without saving, which subclasses see through isCanceled() in finish().
 */
public abstract class AbstractPluginActivity extends Activity
{
	private static final int MENU_CANCEL = Menu.FIRST;

	private boolean mIsCanceled = false;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Cancel sits in the action bar when there is room, and in the overflow otherwise.
		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, android.R.string.cancel)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == MENU_CANCEL)
		{
			// Set before finish(), so a subclass finish() already sees isCanceled() as true.
			mIsCanceled = true;
			finish();
			return true;
		}
		// Other items go to the platform.
		return super.onOptionsItemSelected(item);
	}

	protected boolean isCanceled()
	{
		return mIsCanceled;
	}
}
