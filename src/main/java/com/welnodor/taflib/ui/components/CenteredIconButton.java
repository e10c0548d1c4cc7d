/*
 * A compound button view that inflates taf_centered_icon_button into itself and keeps references
 * to its container, icon and caption views. The icon scales with CENTER_INSIDE, so it fits inside
 * its bounds without cropping. The CenteredIconButton styled attributes are obtained and then
 * recycled.
 */
package com.welnodor.taflib.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stylistapp.killapps.appclosestopper.R;

public class CenteredIconButton extends LinearLayout {

    public static String TAG = "CenteredIconButton";


    private ImageView mIconView;
    private TextView mCaptionView;

    private LinearLayout mContainerLayout;

    public CenteredIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing true attaches the inflated layout as a child of this LinearLayout, so the
        // findViewById calls below find its views.
        LayoutInflater.from(this.getContext()).inflate(R.layout.taf_centered_icon_button, this, true);

        mContainerLayout = findViewById(R.id.llContainer);
        mIconView = findViewById(R.id.ivIcon);
        mCaptionView = findViewById(R.id.tvCaption);

        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CenteredIconButton);
        int N = a.getIndexCount();
        int i = 0;
        for (i = 0; i < N; ++i) {
            a.getIndex(i);
        }
        // A TypedArray must be recycled after use so the framework can reuse it.
        a.recycle();
    }

}
