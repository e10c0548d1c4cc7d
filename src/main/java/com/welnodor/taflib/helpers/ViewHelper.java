package com.welnodor.taflib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

public class ViewHelper
{
	/**
	 * Runs the task once, after the next layout of the view.
	 */
	public static void addOnGlobalLayoutTask(final View view, final Runnable task)
	{
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener is removed before the task runs, so the task runs once even if it
				// causes another layout.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				task.run();
			}
		});
	}

	/**
	 * Lays the view out left-to-right or right-to-left as the context's language reads.
	 */
	public static void fixViewGroupRtl(Context context, View view)
	{
		view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(context.getResources().getConfiguration().locale));
	}

	public static Rect getBoundsOnScreen(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Width and height come from the last layout, so before the first layout the rect is
		// empty.
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public static Point getLocationInWindow(View view)
	{
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Point(location[0], location[1]);
	}

	public static void recycleBitmap(Bitmap bitmap)
	{
		// Null and already recycled bitmaps are skipped, so calling this twice is harmless.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public static void resizeView(View view, int width, int height)
	{
		// Null for a view that has no layout params yet, which then throws NullPointerException.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		// setLayoutParams requests a layout, so the new size takes effect on the next pass.
		view.setLayoutParams(params);
	}

	public static void setBackground(View view, Drawable drawable)
	{
		view.setBackground(drawable);
	}

	/**
	 * Grows or shrinks the view by the deltas, keeping each side at least minSize.
	 */
	public static void updateViewSize(View view, int dx, int dy, int minSize)
	{
		// Based on the laid-out size. For example, width 100 with dx -80 and minSize 40 gives 40.
		resizeView(view, Math.max(minSize, view.getWidth() + dx), Math.max(minSize, view.getHeight() + dy));
	}

	/**
	 * Drops the drawables' callbacks and the children of a view tree so they can be collected. A
	 * null view is ignored.
	 */
	public static void unbindDrawables(View view)
	{
		if (view == null) return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView throws UnsupportedOperationException from removeAllViews, so its children
		// are left in place.
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			// Children are unbound first; the loop above removes nothing, so the indexes stay
			// valid.
			group.removeAllViews();
		}
	}
}
