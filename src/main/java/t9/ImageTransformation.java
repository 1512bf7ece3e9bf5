package t9;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image down so that its longer side is at most 1024 px,
 * keeping its proportions; smaller images are left as they are.
 */
public class ImageTransformation implements Transformation {

	private static final int MAX_SIZE = 1024;

	@Override
	public Bitmap transform(Bitmap source) {
		int longer = Math.max(source.getWidth(), source.getHeight());
		if (longer <= MAX_SIZE) {
			return source;
		}
		float scale = (float) MAX_SIZE / longer;
		Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
				Math.max(1, Math.round(source.getHeight() * scale)), true);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "scale-down-" + MAX_SIZE;
	}
}
