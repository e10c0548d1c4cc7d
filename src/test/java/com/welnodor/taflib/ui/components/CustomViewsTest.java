package com.welnodor.taflib.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stylistapp.killapps.appclosestopper.R;

/**
 * Renders the custom views into bitmaps, so graphics run natively rather than as shadows that draw
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    /**
     * Measures the view to exactly 100x100 px, lays it out at the origin and draws it into an
     * ARGB_8888 bitmap. A view never measured or laid out has zero size and leaves every pixel
     * transparent.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void richTextShowsHtmlWithNamedImages() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RichTextView view = new RichTextView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        // The newline is expected to survive as a line break, and the image marker's text stays in
        // place under its span.
        view.setRichText("Look\n<b>here</b> {{ic_eye}}");
        // Idled so any work the view posts has run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        Spanned text = (Spanned) view.getText();
        assertEquals("Look\nhere {{ic_eye}}", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("here", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[0];
        // The image span starts where the marker's own text starts, at the end of the text.
        assertEquals(text.length() - "{{ic_eye}}".length(), text.getSpanStart(image));
        // The drawable's bounds must be set to its intrinsic width; a drawable left with empty
        // bounds draws nothing.
        assertEquals(image.getDrawable().getIntrinsicWidth(), image.getDrawable().getBounds().width());
    }

    @Test
    public void richTextSkipsAMarkerThatNamesNoImage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RichTextView view = new RichTextView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        // A marker naming no image gets no span. Only the second marker's span is expected, and
        // its position is found by text, so the unknown marker keeps its characters.
        view.setRichText("{{no_such_image}} and {{ic_eye}}");
        shadowOf(Looper.getMainLooper()).idle();

        Spanned text = (Spanned) view.getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(text.toString().indexOf("{{ic_eye}}"), text.getSpanStart(images[0]));
    }

    @Test
    public void framesInflateAndDraw() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built from an attribute set with 8 px padding. The frame has no child, so the centre
        // pixel shows only the shadow.
        ShadowWrapper shadow = new ShadowWrapper(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.padding, "8px").build());
        // The shadow shows behind the frame and hides while it is pressed.
        assertTrue(Color.alpha(draw(shadow).getPixel(50, 50)) > 0);
        // A touch down on the centre puts the wrapper in its pressed state.
        shadow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals(0, Color.alpha(draw(shadow).getPixel(50, 50)));

        RoundedFrameLayout rounded = new RoundedFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.roundedCornerRadius, "30px").build());
        View child = new View(activity);
        child.setBackgroundColor(Color.RED);
        // -1 is MATCH_PARENT, so the red child fills all 100x100 px.
        rounded.addView(child, new FrameLayout.LayoutParams(-1, -1));
        Bitmap corners = draw(rounded);
        assertEquals(Color.RED, corners.getPixel(50, 50));
        assertEquals(0, Color.alpha(corners.getPixel(1, 1)));

        CenteredIconButton button = new CenteredIconButton(activity, Robolectric.buildAttributeSet().build());
        // Drawn before the lookups; the icon and caption views are expected to exist by then.
        draw(button);
        assertNotNull(button.findViewById(R.id.ivIcon));
        assertNotNull(button.findViewById(R.id.tvCaption));
    }

    @Test
    public void framesBuiltInCodeOrUnderAThemedContextDraw() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The one-argument constructor, with no attribute set.
        ShadowWrapper shadow = new ShadowWrapper(activity);
        assertTrue(Color.alpha(draw(shadow).getPixel(50, 50)) > 0);

        // The context here is a theme wrapper around the activity rather than the activity itself.
        CenteredIconButton button = new CenteredIconButton(
                new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light),
                Robolectric.buildAttributeSet().build());
        draw(button);
        assertNotNull(button.findViewById(R.id.ivIcon));
    }
}
