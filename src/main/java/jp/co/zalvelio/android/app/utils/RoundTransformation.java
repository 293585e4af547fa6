/*
 * Redraws a Picasso image into a new ARGB_8888 bitmap of the same size, painting the source
 * through a rounded-rectangle path so pixels outside the corners stay transparent. The Corners
 * value decides whether the bottom two corners are rounded, and the cache key carries both
 * settings.
 */
package jp.co.zalvelio.android.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius in pixels.
 */
public class RoundTransformation implements Transformation {

	public enum Corners {
		TOP,
		ALL
	}

	private final int mRadius;
	private final Corners mCorners;

	public RoundTransformation(int radius, Corners corners) {
		mRadius = radius;
		mCorners = corners;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = mRadius;
		// radii of top-left, top-right, bottom-right, bottom-left (x, y each)
		float bottom = mCorners == Corners.ALL ? r : 0;
		Path path = new Path();
		// With radius 8 and TOP the array is {8,8,8,8,0,0,0,0}, so only the top-left and top-right
		// corners curve and the bottom ones stay square.
		path.addRoundRect(new RectF(0, 0, width, height), new float[]{r, r, r, r, bottom, bottom, bottom, bottom}, Path.Direction.CW);
		new Canvas(output).drawPath(path, paint);
		if (output != source) {
			source.recycle();
		}
		return output;
	}

	@Override
	public String key() {
		// Radius 8 with TOP gives "round(8,TOP)", so Picasso caches results with other settings
		// apart.
		return "round(" + mRadius + "," + mCorners + ")";
	}
}
