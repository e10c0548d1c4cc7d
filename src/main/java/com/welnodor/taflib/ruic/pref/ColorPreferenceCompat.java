/*
 * Shows the same color swatch preference, built on the androidx preference library. setColor
 * persists the int and triggers a rebind. onBindViewHolder finds color_icon in the recycled holder
 * and paints it with getColor, which falls back to black when no value is stored yet.
 */
package com.welnodor.taflib.ruic.pref;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import stylistapp.killapps.appclosestopper.R;

public class ColorPreferenceCompat extends Preference {

	private static int DEFAULT_COLOR = Color.BLACK;
	public static String TAG = "ColorPreferenceCompat";
	
	public ColorPreferenceCompat( Context context ) {
		super( context );
		init();
	}

	public ColorPreferenceCompat( Context context, AttributeSet attrs ) {
		super( context, attrs, 0);
		init();
	}
	public ColorPreferenceCompat( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		init();
	}
	private void init() {
		setLayoutResource( R.layout.ruic_preference_color );
	}

	public void setColor( int color ) {
		persistInt( color );
		notifyChanged();
	}
	
	public int getColor() {
		return getPersistedInt( DEFAULT_COLOR );
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder _holder) {
		super.onBindViewHolder( _holder );

		
		// The holder lookup returns a plain View, so this cast only works while the layout's
		// color_icon is an ImageView; otherwise binding throws ClassCastException.
		ImageView view = (ImageView) _holder.findViewById( R.id.color_icon );
		view.setBackgroundColor( getColor() );
	}

}
