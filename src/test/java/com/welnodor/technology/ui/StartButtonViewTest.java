package com.welnodor.technology.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make draw() write real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartButtonViewTest {

    @Test
    public void colorsSetUpAfterLayoutKeepTheButtonShownAndTappable() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StartButtonView button = new StartButtonView(activity, Robolectric.buildAttributeSet().build());
        // The view gets its 200 px bounds before the colors and setup() are applied.
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 200);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        button.setInnerBtnBgColors(Color.RED, Color.RED);
        button.setup();
        // A down and an up at the centre make one tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));

        assertEquals(1, clicks[0]);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // Pixel (100, 60) lies above the centre, and any alpha there shows the button was drawn.
        assertTrue(Color.alpha(bitmap.getPixel(100, 60)) > 0);
    }
}
