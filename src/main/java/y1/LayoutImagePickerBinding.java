/*
 * Holds the image picker's three views: the preview image and the camera and gallery buttons. An
 * enclosing binding builds it on the included view, so every lookup searches only that subtree.
 */
package y1;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

import databinding.BaseBinding;

/**
 * Binding of layout layout_image_picker: the photo preview with camera and gallery buttons,
 * included in site_update_location_fragment.
 */
public class LayoutImagePickerBinding extends BaseBinding {
	@NonNull
	public final ImageView image;
	@NonNull
	public final Button cameraButton;
	@NonNull
	public final Button galleryButton;

	/**
	 * The root here is the included image_layout view, not the screen's root, so ids are found
	 * only inside the picker.
	 */
	public LayoutImagePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.image = root.findViewById(R.id.image);
		this.cameraButton = root.findViewById(R.id.camera_button);
		this.galleryButton = root.findViewById(R.id.gallery_button);
		setRootTag(root);
		invalidateAll();
	}
}
