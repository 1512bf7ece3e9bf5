package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.project.ProjectViewModel;
import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;

import entity.Visit;

/**
 * Binding of layout site_details_fragment_v2: the site details screen (SiteDetailsFragment). Shows
 * the site's name and phone (getSiteLiveData()), its address (getAddressLiveData()), its location
 * text (getErrorMessage(), which updateAddress fills) and the status. Hand-written in the form the
 * data binding compiler generates (this build has no compiler);
 * androidx.databinding.DataBinderMapperImpl creates it for DataBindingUtil.
 */
public class SiteDetailsFragmentBinding extends ViewDataBinding {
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
	@Nullable
	private String mSiteStatus;
	@Nullable
	private ProjectViewModel mViewModel;
	/**
	 * Dirty bits: 0x1L viewModel.getSiteLiveData(), 0x2L viewModel.getAddressLiveData(),
	 * 0x4L viewModel.getErrorMessage() (the observed fields 0, 1, 2), 0x8L siteStatus, 0x10L viewModel,
	 * 0x20L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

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
		this.approvalLayout = SiteApprovalLayoutBinding.bind(root.findViewById(R.id.approval_layout), bindingComponent);
		setContainedBinding(this.approvalLayout);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x20L;
		}
		approvalLayout.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return approvalLayout.hasPendingBindings();
	}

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
		synchronized (this) {
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(BR.siteStatus);
		super.requestRebind();
	}

	public void setViewModel(@Nullable ProjectViewModel viewModel) {
		this.mViewModel = viewModel;
		synchronized (this) {
			mDirtyFlags |= 0x10L;
		}
		notifyPropertyChanged(BR.viewModel);
		super.requestRebind();
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		approvalLayout.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// A LiveData field reports BR._all when its value changes; its dirty bit is 1 << localFieldId.
		if (localFieldId < 0 || localFieldId > 2 || fieldId != BR._all) {
			return false;
		}
		synchronized (this) {
			mDirtyFlags |= 1L << localFieldId;
		}
		return true;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		ProjectViewModel viewModel = mViewModel;
		if ((dirtyFlags & 0x31L) != 0) {
			LiveData<Visit> viewModelSiteLiveData = viewModel != null ? viewModel.getSiteLiveData() : null;
			updateLiveDataRegistration(0, viewModelSiteLiveData);
			Visit site = viewModelSiteLiveData != null ? viewModelSiteLiveData.getValue() : null;
			String siteName = null;
			String sitePhone = null;
			if (site != null) {
				siteName = site.getName();
				sitePhone = site.getPhone();
			}
			nameText.setText(siteName);
			phoneText.setText(sitePhone);
		}
		if ((dirtyFlags & 0x32L) != 0) {
			LiveData<String> viewModelAddressLiveData = viewModel != null ? viewModel.getAddressLiveData() : null;
			updateLiveDataRegistration(1, viewModelAddressLiveData);
			addressText.setText(viewModelAddressLiveData != null ? viewModelAddressLiveData.getValue() : null);
		}
		if ((dirtyFlags & 0x34L) != 0) {
			LiveData<String> viewModelErrorMessage = viewModel != null ? viewModel.getErrorMessage() : null;
			updateLiveDataRegistration(2, viewModelErrorMessage);
			locationText.setText(viewModelErrorMessage != null ? viewModelErrorMessage.getValue() : null);
		}
		if ((dirtyFlags & 0x28L) != 0) {
			statusText.setText(mSiteStatus);
		}
		executeBindingsOn(approvalLayout);
	}

	@NonNull
	public static SiteDetailsFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.site_details_fragment_v2, root, attachToRoot);
	}

	@NonNull
	public static SiteDetailsFragmentBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static SiteDetailsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
		return (SiteDetailsFragmentBinding) bind(component, view, R.layout.site_details_fragment_v2);
	}
}
