/*
 * Holds the site details views and fills five texts from a ProjectViewModel's three LiveData
 * values plus a plain status string. Each rebind reads the view model, registers its three
 * LiveData under local field ids 0 to 2 and copies their current values into the views. When one
 * of them changes, onFieldChange marks the binding dirty, and the next pass reads all three again.
 * The included approval row is rebound along with this binding.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.project.ProjectViewModel;
import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;

import entity.Visit;

/**
 * Binding of layout site_details_fragment_v2: the site details screen (SiteDetailsFragment). Shows
 * the site's name and phone (getSiteLiveData()), its address (getAddressLiveData()), its location
 * text (getLocationText(), which updateAddress fills) and the status.
 */
public class SiteDetailsFragmentBinding extends BaseBinding {
	@NonNull
	public final TextView nameText;
	@NonNull
	public final TextView addressText;
	@NonNull
	public final TextView locationText;
	@NonNull
	public final TextView phoneText;
	@NonNull
	public final TextView statusText;
	@NonNull
	public final ImageView syncIcon;
	@NonNull
	public final TextView distanceText;
	@NonNull
	public final TextView noDistanceText;
	@NonNull
	public final Button siteLinkButton;
	@NonNull
	public final Button siteManageButton;
	@NonNull
	public final LinearLayout checkInLayout;
	@NonNull
	public final Button checkInButton;
	@NonNull
	public final LinearLayout checkOutLayout;
	@NonNull
	public final Chronometer timer;
	@NonNull
	public final Button submitButton;
	@NonNull
	public final LinearLayout projectValuesContainer;
	@NonNull
	public final RecyclerView productsRecycler;
	@NonNull
	public final CoordinatorLayout snackbarAnchor;
	@NonNull
	public final SiteApprovalLayoutBinding approvalLayout;
	/**
	 * Written unchanged into statusText on each rebind; null shows empty text.
	 */
	@Nullable
	private String mSiteStatus;
	/**
	 * Source of the three LiveData; while it is null all three registrations are dropped and the
	 * LiveData-fed texts are blank.
	 */
	@Nullable
	private ProjectViewModel mViewModel;

	/**
	 * Three local fields reserve the slots that bindViews registers: 0 for the site, 1 for the
	 * address and 2 for the location text.
	 */
	public SiteDetailsFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 3);
		this.nameText = root.findViewById(R.id.name_text);
		this.addressText = root.findViewById(R.id.address_text);
		this.locationText = root.findViewById(R.id.location_text);
		this.phoneText = root.findViewById(R.id.phone_text);
		this.statusText = root.findViewById(R.id.status_text);
		this.syncIcon = root.findViewById(R.id.sync_icon);
		this.distanceText = root.findViewById(R.id.distance_text);
		this.noDistanceText = root.findViewById(R.id.no_distance_text);
		this.siteLinkButton = root.findViewById(R.id.site_link_button);
		this.siteManageButton = root.findViewById(R.id.site_manage_button);
		this.checkInLayout = root.findViewById(R.id.check_in_layout);
		this.checkInButton = root.findViewById(R.id.check_in_button);
		this.checkOutLayout = root.findViewById(R.id.check_out_layout);
		this.timer = root.findViewById(R.id.timer);
		this.submitButton = root.findViewById(R.id.submit_button);
		this.projectValuesContainer = root.findViewById(R.id.project_values_container);
		this.productsRecycler = root.findViewById(R.id.products_recycler);
		this.snackbarAnchor = root.findViewById(R.id.snackbar_anchor);
		// Registered through include(), so the approval row is invalidated, rebound and given the
		// lifecycle owner together with this binding.
		this.approvalLayout = include(new SiteApprovalLayoutBinding(bindingComponent, root.findViewById(R.id.approval_layout)));
		setRootTag(root);
		invalidateAll();
	}

	/**
	 * BR.siteStatus is 3 and BR.viewModel is 4. Other ids, such as BR.distributor (1), return
	 * false. A non-String value for siteStatus throws ClassCastException at the cast.
	 */
	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.siteStatus == variableId) {
			setSiteStatus((String) variable);
			return true;
		}
		if (BR.viewModel == variableId) {
			setViewModel((ProjectViewModel) variable);
			return true;
		}
		return false;
	}

	public void setSiteStatus(@Nullable String siteStatus) {
		this.mSiteStatus = siteStatus;
		variableSet(BR.siteStatus);
	}

	public void setViewModel(@Nullable ProjectViewModel viewModel) {
		this.mViewModel = viewModel;
		variableSet(BR.viewModel);
	}

	/**
	 * Returning true makes ViewDataBinding schedule a rebind. For example, fieldId 5 on slot 2, or
	 * any change on slot 3, is ignored.
	 */
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// A LiveData field (0, 1, 2) reports BR._all when its value changes.
		if (localFieldId < 0 || localFieldId > 2 || fieldId != BR._all) {
			return false;
		}
		markDirty();
		return true;
	}

	@Override
	protected void bindViews() {
		ProjectViewModel viewModel = mViewModel;
		LiveData<Visit> siteLiveData = viewModel != null ? viewModel.getSiteLiveData() : null;
		// Registering null removes any earlier observer in slot 0, so a cleared or replaced view
		// model stops triggering rebinds; registering the same LiveData again keeps its observer.
		// The LiveData are only observed once setLifecycleOwner has given a lifecycle owner.
		updateLiveDataRegistration(0, siteLiveData);
		// Before the LiveData has a value, getValue returns null and the name and phone are blank.
		Visit site = siteLiveData != null ? siteLiveData.getValue() : null;
		nameText.setText(site != null ? site.getName() : null);
		phoneText.setText(site != null ? site.getPhone() : null);
		LiveData<String> addressLiveData = viewModel != null ? viewModel.getAddressLiveData() : null;
		updateLiveDataRegistration(1, addressLiveData);
		addressText.setText(addressLiveData != null ? addressLiveData.getValue() : null);
		LiveData<String> locationTextLiveData = viewModel != null ? viewModel.getLocationText() : null;
		updateLiveDataRegistration(2, locationTextLiveData);
		// Shows whatever updateAddress last posted; before that the text is empty.
		locationText.setText(locationTextLiveData != null ? locationTextLiveData.getValue() : null);
		statusText.setText(mSiteStatus);
	}
}
