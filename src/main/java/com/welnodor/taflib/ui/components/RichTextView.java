/*
 * A text view that turns its text into HTML-styled content with inline drawables just before it
 * first draws. setRichText stores the raw text and registers a one-shot pre-draw listener. That
 * listener calls parseContent, which converts newlines to br tags, parses the HTML, and replaces
 * each {{name}} marker with an ImageSpan of the drawable of that name. It then runs the
 * parse-finished callbacks, which are kept in a WeakArrayList. The listener holds the view only
 * weakly.
 */
package com.welnodor.taflib.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ResHelper;
import com.welnodor.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextView extends TextView {

    private static String TAG = "RichTextView";

    private Context mContext;
    private WeakArrayList<Runnable> mOnParseFinishedCallbacks;

    public RichTextView(Context context) {
        super(context);

        // Keeping the application context means resource lookups do not hold on to an activity.
        mContext = context.getApplicationContext();
        init();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context.getApplicationContext();
        init();
    }

    private void init() {

        mOnParseFinishedCallbacks = new WeakArrayList<>();
    }

    public void setRichText(String richText) {
        this.setText(richText);

        // Parsing waits until pre-draw so that getMeasuredWidth is already set when parseContent
        // sizes the images.
        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListenerImpl(this));
    }

    public void parseContent() {

        //*** Add br tags at the end of each line
        setText(getText().toString().replaceAll("(\\n)", "<br>"));

        //*** PreParse; Removes escape chars, replacing chars, etc...
        setText(Html.fromHtml(getText().toString()));

        // The builder copies the HTML-parsed text, so its style spans survive next to the image
        // spans. Match offsets come from that same text, so they index the builder directly.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());

        // Matches "{{" plus one or more non-'{' characters plus "}}". Group 1 is the drawable
        // name, so "{{logo}}" gives "logo".
        Pattern imgPattern = Pattern.compile("\\{\\{([^{]+)\\}\\}");
        Matcher imgMatcher = imgPattern.matcher(getText().toString());

        int start = 0;
        int end = 0;
        while (imgMatcher.find()) {
            start = imgMatcher.start();
            end = imgMatcher.end();

            String imgName = imgMatcher.group(1);
            int imgRes = getImgResIdFromName(imgName);
            // A marker that names no drawable stays as text, and the other markers still get images.
            if (imgRes == 0) continue;

            Drawable drawable = ResHelper.getResDrawable(getContext(), imgRes);

            float ratio = ((float) drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();

            // Images are capped at six sevenths of the view width and never scaled up. In a 700 px
            // view, a 1000x500 drawable becomes 600x300, while a 400x200 drawable stays 400x200.
            int imgNewWidth = (int) (getMeasuredWidth() * 6.0f / 7.0f);
            if (drawable.getIntrinsicWidth() < imgNewWidth) {
                imgNewWidth = drawable.getIntrinsicWidth();
            }

            int imgNewHeight = (int) (ratio * imgNewWidth);

            drawable.setBounds(0, 0, imgNewWidth, imgNewHeight);

            //*** Update the displayed text content
            ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, 0);
        }

        // The SPANNABLE buffer type keeps the image spans attached to the displayed text.
        setText(ssb, TextView.BufferType.SPANNABLE);

        // Callbacks run only after the new spanned text is set, so they see the final content.
        callOnParseFinishedCallbacks();
    }

    /**
     * getIdentifier returns 0 when this package has no drawable of that name, and parseContent
     * then leaves the marker as text.
     */
    private int getImgResIdFromName(String imgName) {

        Resources res = mContext.getResources();

        if (res != null) {
            return res.getIdentifier(imgName, "drawable", mContext.getPackageName());
        } else {
            return 0;
        }
    }

    public void addOnParseFinishedCallback(Runnable callback) {
        mOnParseFinishedCallbacks.addUnique(callback);
    }

    public void removeOnParseFinishedCallback(Runnable callback) {
        mOnParseFinishedCallbacks.remove(callback);
    }

    /**
     * Runs each callback synchronously on the calling thread, which is the UI thread when reached
     * through the pre-draw listener.
     */
    public void callOnParseFinishedCallbacks() {
        Iterator<Runnable> itor = mOnParseFinishedCallbacks.iterator();
        while (itor.hasNext()) {
            itor.next().run();
        }
    }

    private static class OnPreDrawListenerImpl implements ViewTreeObserver.OnPreDrawListener {

        /**
         * A weak reference, so a listener still registered on the view tree does not keep the view
         * alive.
         */
        WeakReference<RichTextView> outerPtr;

        public OnPreDrawListenerImpl(RichTextView instance) {
            outerPtr = new WeakReference<>(instance);
        }

        @Override
        public boolean onPreDraw() {
            RichTextView outer = outerPtr.get();
            if (outer != null) {

                // A failed parse is logged and the listener is still removed below, so the parse
                // is not retried on every frame.
                try {
                    outer.parseContent();

                } catch (Exception e) {
                    LogHelper.logx(e);
                }

                //*** Parse only once
                outer.getViewTreeObserver().removeOnPreDrawListener(this);

            }
            // Returning true lets the current frame draw, with the parsed text already in place.
            return true;

        }
    }
}
