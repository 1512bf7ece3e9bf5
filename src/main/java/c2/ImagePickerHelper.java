package c2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalveno.navanaWelding.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import t9.ImageTransformation;
import util.SpinnerUtils;

/**
 * Takes a photo with the camera app (request 901) or picks one from the gallery (request 902),
 * started from the fragment, whose onActivityResult hands the result back through
 * processCapturedImage / processSelectedImage. The callback then gets the preview bitmap and the
 * image as text to send: a JPEG data URI ("data:image/jpeg;base64,...") of at most 1024 px.
 */
public class ImagePickerHelper {

	public static final int REQUEST_CAMERA = 901;
	public static final int REQUEST_GALLERY = 902;

	private static final int MAX_SIZE = 1024;
	private static final int JPEG_QUALITY = 80;

	private final Context context;
	private final Fragment fragment;
	private final ImagePickerCallback callback;
	/**
	 * Where the camera app writes the photo; set by captureFromCamera.
	 */
	private File photoFile;

	public ImagePickerHelper(Context context, Fragment fragment, ImagePickerCallback callback) {
		this.context = context;
		this.fragment = fragment;
		this.callback = callback;
	}

	/**
	 * Opens the camera app to write a photo into the app's cache, shared through FileProvider.
	 */
	public void captureFromCamera() {
		File directory = new File(context.getCacheDir(), "images");
		directory.mkdirs();
		photoFile = new File(directory, "capture.jpg");
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			fragment.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			SpinnerUtils.showToast(context, R.string.core_camera_unavailable);
		}
	}

	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Reads the photo the camera app wrote.
	 */
	public void processCapturedImage() {
		if (photoFile == null) {
			return;
		}
		deliver(Uri.fromFile(photoFile));
	}

	/**
	 * Reads the image the gallery returned in data.
	 */
	public void processSelectedImage(Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		deliver(data.getData());
	}

	private void deliver(Uri uri) {
		Bitmap bitmap = decode(uri);
		if (bitmap == null) {
			SpinnerUtils.showToast(context, R.string.core_image_failed);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		String serialized = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		callback.onBitmapReady(bitmap);
		callback.onImageSelected(serialized, uri.toString(), null);
	}

	/**
	 * Decodes the image, sampled down so that its longer side is near MAX_SIZE and then scaled by
	 * ImageTransformation. Null when it can't be read.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bounds);
			}
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (longer / (options.inSampleSize * 2) >= MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap;
			try (InputStream in = context.getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			if (bitmap == null) {
				return null;
			}
			bitmap = new ImageTransformation().transform(bitmap);
			return bitmap;
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
