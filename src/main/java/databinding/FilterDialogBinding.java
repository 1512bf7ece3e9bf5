package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout site_list_filter_dialog_fragment: the site filter sheet
 * (SiteListFilterDialog). Hand-written in the form the data binding compiler generates (this build
 * has no compiler); androidx.databinding.DataBinderMapperImpl creates it for DataBindingUtil.
 */
public class FilterDialogBinding extends ViewDataBinding {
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
	/**
	 * Dirty bits: 0x1L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public FilterDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.layoutStatus = FilterSpinnerBinding.bind(root.findViewById(R.id.layout_status), bindingComponent);
		setContainedBinding(this.layoutStatus);
		this.layoutCategory = FilterSpinnerBinding.bind(root.findViewById(R.id.layout_category), bindingComponent);
		setContainedBinding(this.layoutCategory);
		this.layoutSiteType = FilterSpinnerBinding.bind(root.findViewById(R.id.layout_site_type), bindingComponent);
		setContainedBinding(this.layoutSiteType);
		this.layoutRegion = FilterSpinnerBinding.bind(root.findViewById(R.id.layout_region), bindingComponent);
		setContainedBinding(this.layoutRegion);
		this.layoutButtons = FilterButtonsBinding.bind(root.findViewById(R.id.layout_buttons), bindingComponent);
		setContainedBinding(this.layoutButtons);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		layoutStatus.invalidateAll();
		layoutCategory.invalidateAll();
		layoutSiteType.invalidateAll();
		layoutRegion.invalidateAll();
		layoutButtons.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return layoutStatus.hasPendingBindings()
				|| layoutCategory.hasPendingBindings()
				|| layoutSiteType.hasPendingBindings()
				|| layoutRegion.hasPendingBindings()
				|| layoutButtons.hasPendingBindings();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		layoutStatus.setLifecycleOwner(lifecycleOwner);
		layoutCategory.setLifecycleOwner(lifecycleOwner);
		layoutSiteType.setLifecycleOwner(lifecycleOwner);
		layoutRegion.setLifecycleOwner(lifecycleOwner);
		layoutButtons.setLifecycleOwner(lifecycleOwner);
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
		executeBindingsOn(layoutStatus);
		executeBindingsOn(layoutCategory);
		executeBindingsOn(layoutSiteType);
		executeBindingsOn(layoutRegion);
		executeBindingsOn(layoutButtons);
	}

	@NonNull
	public static FilterDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.site_list_filter_dialog_fragment, root, attachToRoot);
	}

	@NonNull
	public static FilterDialogBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FilterDialogBinding bind(@NonNull View view, @Nullable Object component) {
		return (FilterDialogBinding) bind(component, view, R.layout.site_list_filter_dialog_fragment);
	}
}
