package com.welnodor.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

import androidx.core.graphics.drawable.DrawableCompat;

public class GraphicsHelper
{
	/**
	 * Any other shape value gives a rectangle in createRGradient.
	 */
	public static final int SHAPE_OVAL = 1;

	/**
	 * A shape filled with a radial gradient from its centre to its edge.
	 */
	public static Drawable createRGradient(int shape, final int[] colors, final float[] stops)
	{
		ShapeDrawable drawable = new ShapeDrawable(shape == SHAPE_OVAL ? new OvalShape() : new RectShape());
		drawable.setShaderFactory(new ShapeDrawable.ShaderFactory()
		{
			@Override
			public Shader resize(int width, int height)
			{
				// Half the longer side, so the gradient reaches the far edge of the longer side:
				// 200x100 gives 100. At least 1 because RadialGradient throws on a radius of 0, as
				// when the shape has no size yet.
				float radius = Math.max(1, Math.max(width, height) / 2f);
				return new RadialGradient(width / 2f, height / 2f, radius, colors, stops, Shader.TileMode.CLAMP);
			}
		});
		return drawable;
	}

	/**
	 * Tints a copy, so other users of the same drawable are not changed.
	 */
	public static Drawable tintDrawable(Drawable drawable, int color)
	{
		// mutate() gives this drawable its own state, so the tint does not spread to drawables
		// loaded from the same resource.
		Drawable tinted = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(tinted, color);
		return tinted;
	}

	/**
	 * Draws the drawable into a bitmap of the given size, inset by glowPx, over a blurred copy of
	 * its outline in the glow colour.
	 */
	public static Bitmap addGlow(Drawable drawable, int color, int glowPx, int width, int height)
	{
		Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Inset by glowPx on every side to leave room for the blur; width and height must exceed 2
		// * glowPx.
		drawable.setBounds(glowPx, glowPx, width - glowPx, height - glowPx);
		drawable.draw(new Canvas(src));

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint glowPaint = new Paint();
		glowPaint.setColor(color);
		if (glowPx > 0)
			glowPaint.setMaskFilter(new BlurMaskFilter(glowPx, BlurMaskFilter.Blur.NORMAL));
		// Only the alpha channel is kept, so the glow paint's colour fills the drawable's outline.
		Bitmap alpha = src.extractAlpha();
		canvas.drawBitmap(alpha, 0, 0, glowPaint);
		// The drawable is drawn last, on top of its glow.
		canvas.drawBitmap(src, 0, 0, null);
		// Both intermediate bitmaps are freed here; only result reaches the caller.
		alpha.recycle();
		src.recycle();
		return result;
	}

	/**
	 * The drawable at its own size, with room for the glow around it.
	 */
	public static Bitmap addGlow(Drawable drawable, int color, int glowPx)
	{
		// For example, a 48x48 drawable with glowPx 4 gives a 56x56 bitmap with the drawable
		// centred.
		return addGlow(drawable, color, glowPx,
				drawable.getIntrinsicWidth() + 2 * glowPx, drawable.getIntrinsicHeight() + 2 * glowPx);
	}

	/**
	 * A drawable without its own size is drawn at 1x1.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// The drawable's own bitmap is returned, not a copy, so recycling it also breaks the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();

		// The intrinsic size is -1 for drawables without one; createBitmap throws on 0 or less.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
