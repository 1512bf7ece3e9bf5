/*
 * Gathers the bindings of the five layouts included in the filter sheet: four spinner rows and the
 * button row. Each is built on its included root view and registered through include(), so
 * invalidating, rebinding or setting the lifecycle owner on this binding reaches all five. The
 * sheet's own bindViews writes nothing.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout site_list_filter_dialog_fragment: the site filter sheet
 * (SiteListFilterDialog).
 */
public class FilterDialogBinding extends BaseBinding {
	@NonNull
	public final FilterSpinnerBinding layoutStatus;
	@NonNull
	public final FilterSpinnerBinding layoutCategory;
	@NonNull
	public final FilterSpinnerBinding layoutSiteType;
	@NonNull
	public final FilterSpinnerBinding layoutRegion;
	@NonNull
	public final FilterButtonsBinding layoutButtons;

	public FilterDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		// Each included binding runs its own setRootTag and invalidateAll in its constructor
		// before include() adds it, so it is already dirty when registered.
		this.layoutStatus = include(new FilterSpinnerBinding(bindingComponent, root.findViewById(R.id.layout_status)));
		this.layoutCategory = include(new FilterSpinnerBinding(bindingComponent, root.findViewById(R.id.layout_category)));
		this.layoutSiteType = include(new FilterSpinnerBinding(bindingComponent, root.findViewById(R.id.layout_site_type)));
		this.layoutRegion = include(new FilterSpinnerBinding(bindingComponent, root.findViewById(R.id.layout_region)));
		this.layoutButtons = include(new FilterButtonsBinding(bindingComponent, root.findViewById(R.id.layout_buttons)));
		setRootTag(root);
		invalidateAll();
	}
}
