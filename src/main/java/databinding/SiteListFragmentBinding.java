package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;
import com.google.android.material.chip.Chip;

import ui.filter.VisitFilterViewModel;

/**
 * Binding of layout site_list_fragment: the site list screen (SiteListFragment). Hand-written in
 * the form the data binding compiler generates (this build has no compiler);
 * androidx.databinding.DataBinderMapperImpl creates it for DataBindingUtil.
 */
public class SiteListFragmentBinding extends ViewDataBinding {
	@NonNull
	public final LinearLayout layoutLocationMissing;
	@NonNull
	public final LinearLayout layoutGeneralMode;
	@NonNull
	public final Chip chipScheduled;
	@NonNull
	public final Chip chipVisited;
	@NonNull
	public final Chip chipNonVisited;
	@NonNull
	public final Chip chipNearMe;
	@NonNull
	public final Chip chipAll;
	@NonNull
	public final ProgressBar progressBar;
	@NonNull
	public final TextView tvProgress;
	@NonNull
	public final RecyclerView rvSites;
	@Nullable
	private VisitFilterViewModel mViewModel;
	/**
	 * Dirty bits: 0x1L viewModel, 0x2L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public SiteListFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.layoutLocationMissing = root.findViewById(R.id.layout_location_missing);
		this.layoutGeneralMode = root.findViewById(R.id.layout_general_mode);
		this.chipScheduled = root.findViewById(R.id.chip_scheduled);
		this.chipVisited = root.findViewById(R.id.chip_visited);
		this.chipNonVisited = root.findViewById(R.id.chip_non_visited);
		this.chipNearMe = root.findViewById(R.id.chip_near_me);
		this.chipAll = root.findViewById(R.id.chip_all);
		this.progressBar = root.findViewById(R.id.progress_bar);
		this.tvProgress = root.findViewById(R.id.tv_progress);
		this.rvSites = root.findViewById(R.id.rv_sites);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x2L;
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
		if (BR.viewModel == variableId) {
			setViewModel((VisitFilterViewModel) variable);
			return true;
		}
		return false;
	}

	public void setViewModel(@Nullable VisitFilterViewModel viewModel) {
		this.mViewModel = viewModel;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.viewModel);
		super.requestRebind();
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
	public static SiteListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.site_list_fragment, root, attachToRoot);
	}

	@NonNull
	public static SiteListFragmentBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static SiteListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
		return (SiteListFragmentBinding) bind(component, view, R.layout.site_list_fragment);
	}
}
