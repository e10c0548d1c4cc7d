/*
 * Shows a persisted color as a swatch in a preference row. setColor stores the int under the
 * preference's key and asks for a rebind. onBindView then paints the color_icon view with
 * getColor, which falls back to black when nothing is stored yet.
 */
package com.welnodor.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import stylistapp.killapps.appclosestopper.R;

public class ColorPreference extends Preference {

	private static int DEFAULT_COLOR = Color.BLACK;
	public static String TAG = "ColorPreference";
	
	@SuppressWarnings("deprecation")
	public ColorPreference( Context context ) {
		super( context );
		init();
	}

	public ColorPreference( Context context, AttributeSet attrs ) {
		super( context, attrs, 0);
		init();
	}
	public ColorPreference( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		init();
	}
	private void init() {
		setLayoutResource( R.layout.ruic_preference_color );
	}

	/**
	 * notifyChanged makes the list rebind this row, so the swatch updates right after the value is
	 * persisted.
	 */
	public void setColor( int color ) {
		persistInt( color );
		notifyChanged();
	}
	
	public int getColor() {
		return getPersistedInt( DEFAULT_COLOR );
	}

	@Override
	public void onBindView(View _view) {
		super.onBindView( _view );

		
		ImageView view = _view.findViewById( R.id.color_icon );
		view.setBackgroundColor( getColor() );
	}

}
