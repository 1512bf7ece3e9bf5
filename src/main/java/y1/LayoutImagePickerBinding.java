package y1;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout layout_image_picker: the photo preview with camera and gallery buttons,
 * included in site_update_location_fragment. Hand-written in the form the data binding compiler
 * generates (this build has no compiler); androidx.databinding.DataBinderMapperImpl creates it for
 * DataBindingUtil.
 */
public class LayoutImagePickerBinding extends ViewDataBinding {
	@NonNull
	public final ImageView image;
	@NonNull
	public final Button cameraButton;
	@NonNull
	public final Button galleryButton;
	/**
	 * Dirty bits: 0x1L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public LayoutImagePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.image = root.findViewById(R.id.image);
		this.cameraButton = root.findViewById(R.id.camera_button);
		this.galleryButton = root.findViewById(R.id.gallery_button);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}

	@NonNull
	public static LayoutImagePickerBinding bind(@NonNull View view, @Nullable Object component) {
		return (LayoutImagePickerBinding) bind(component, view, R.layout.layout_image_picker);
	}
}
