/*
 * Binds the site location and photo update screen: a map container, a submit button and an
 * included image picker. The picker has its own binding, built on the view with id image_layout
 * and passed through include. Its views are therefore looked up only within that subtree.
 */
package y1;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

import databinding.BaseBinding;

/**
 * Binding of layout site_update_location_fragment: the site location and photo update screen
 * (SiteUpdateLocationFragment).
 */
public class FragmentSiteUpdateLocationBinding extends BaseBinding {
	/**
	 * findViewById gives null for a missing id, so these non-null marks rely on the layout keeping
	 * every id.
	 */
	@NonNull
	public final FrameLayout mapContainer;
	@NonNull
	public final Button submitButton;
	@NonNull
	public final LayoutImagePickerBinding imageLayout;

	public FragmentSiteUpdateLocationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.mapContainer = root.findViewById(R.id.map_container);
		this.submitButton = root.findViewById(R.id.submit_button);
		// The nested binding gets the same binding component and, as its root, the included view.
		// The camera, gallery and image views are therefore found under image_layout, not under
		// the whole screen.
		this.imageLayout = include(new LayoutImagePickerBinding(bindingComponent, root.findViewById(R.id.image_layout)));
		setRootTag(root);
		invalidateAll();
	}
}
