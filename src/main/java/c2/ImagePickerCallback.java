package c2;

import android.graphics.Bitmap;

/**
 * Receives the image chosen through ImagePickerHelper.
 */
public interface ImagePickerCallback {

	/**
	 * @param serializedImage      the image as text to send: "data:image/jpeg;base64,..."
	 * @param userVisibleImageUrl  where the image was read from (a content or file URI)
	 * @param remoteImageId        the server id of the image, null for a new image
	 */
	void onImageSelected(String serializedImage, String userVisibleImageUrl, String remoteImageId);

	/**
	 * The image for the preview.
	 */
	void onBitmapReady(Bitmap bitmap);
}
