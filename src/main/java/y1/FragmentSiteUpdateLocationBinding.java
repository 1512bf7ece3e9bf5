package y1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout site_update_location_fragment: the site location and photo update screen
 * (SiteUpdateLocationFragment). Hand-written in the form the data binding compiler generates (this
 * build has no compiler); androidx.databinding.DataBinderMapperImpl creates it for
 * DataBindingUtil.
 */
public class FragmentSiteUpdateLocationBinding extends ViewDataBinding {
	@NonNull
	public final FrameLayout mapContainer;
	@NonNull
	public final Button submitButton;
	@NonNull
	public final LayoutImagePickerBinding imageLayout;
	/**
	 * Dirty bits: 0x1L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public FragmentSiteUpdateLocationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.mapContainer = root.findViewById(R.id.map_container);
		this.submitButton = root.findViewById(R.id.submit_button);
		this.imageLayout = LayoutImagePickerBinding.bind(root.findViewById(R.id.image_layout), bindingComponent);
		setContainedBinding(this.imageLayout);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		imageLayout.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return imageLayout.hasPendingBindings();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		imageLayout.setLifecycleOwner(lifecycleOwner);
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
		executeBindingsOn(imageLayout);
	}

	@NonNull
	public static FragmentSiteUpdateLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.site_update_location_fragment, root, attachToRoot);
	}

	@NonNull
	public static FragmentSiteUpdateLocationBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragmentSiteUpdateLocationBinding bind(@NonNull View view, @Nullable Object component) {
		return (FragmentSiteUpdateLocationBinding) bind(component, view, R.layout.site_update_location_fragment);
	}
}
