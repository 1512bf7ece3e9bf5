package androidx.databinding;

import android.view.View;

import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;

import databinding.DistributorDetailsBinding;
import databinding.FilterButtonsBinding;
import databinding.FilterDialogBinding;
import databinding.FilterSpinnerBinding;
import databinding.SiteApprovalLayoutBinding;
import databinding.SiteDetailsFragmentBinding;
import databinding.SiteListFragmentBinding;
import y1.FragmentDistributorListBinding;
import y1.FragmentSiteUpdateLocationBinding;
import y1.ItemDistributorListBinding;
import y1.ItemSiteListBinding;
import y1.LayoutImagePickerBinding;

/**
 * The mapper DataBindingUtil instantiates by this name: makes the hand-written binding of each
 * layout (the data binding compiler would generate this class; this build has none).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
	/**
	 * Variable names by BR id.
	 */
	private static final String[] BR_NAMES = {"_all", "distributor", "site", "siteStatus", "viewModel"};

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		if (layoutId == R.layout.fragment_distributor_list) {
			return new FragmentDistributorListBinding(component, view);
		} else if (layoutId == R.layout.item_distributor_list) {
			return new ItemDistributorListBinding(component, view);
		} else if (layoutId == R.layout.fragment_distributor_details) {
			return new DistributorDetailsBinding(component, view);
		} else if (layoutId == R.layout.site_list_fragment) {
			return new SiteListFragmentBinding(component, view);
		} else if (layoutId == R.layout.site_list_item) {
			return new ItemSiteListBinding(component, view);
		} else if (layoutId == R.layout.site_details_fragment_v2) {
			return new SiteDetailsFragmentBinding(component, view);
		} else if (layoutId == R.layout.site_approval_layout) {
			return new SiteApprovalLayoutBinding(component, view);
		} else if (layoutId == R.layout.site_update_location_fragment) {
			return new FragmentSiteUpdateLocationBinding(component, view);
		} else if (layoutId == R.layout.layout_image_picker) {
			return new LayoutImagePickerBinding(component, view);
		} else if (layoutId == R.layout.site_list_filter_dialog_fragment) {
			return new FilterDialogBinding(component, view);
		} else if (layoutId == R.layout.filter_spinner) {
			return new FilterSpinnerBinding(component, view);
		} else if (layoutId == R.layout.filter_buttons) {
			return new FilterButtonsBinding(component, view);
		}
		return null;
	}

	/**
	 * Only layouts with a merge root bind several views; none of these has one.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		return null;
	}

	/**
	 * The compiler's layout tags are not used: bindings find their views by id.
	 */
	@Override
	public int getLayoutId(String tag) {
		return 0;
	}

	@Override
	public String convertBrIdToString(int localId) {
		return localId >= BR._all && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
	}
}
