/*
 * Holds the views of the site list layout, each looked up once by id from the root view, together
 * with the VisitFilterViewModel bound to it. The constructor fills every view field first, then
 * tags the root and invalidates all bindings. The view model arrives later through setViewModel,
 * either directly or by id through setVariable, and each set reports BR.viewModel to variableSet.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;
import com.google.android.material.chip.Chip;

import ui.filter.VisitFilterViewModel;

/**
 * Binding of layout site_list_fragment: the site list screen (SiteListFragment).
 */
public class SiteListFragmentBinding extends BaseBinding {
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
	/**
	 * Null until setViewModel is called, and null again after setViewModel(null).
	 */
	@Nullable
	private VisitFilterViewModel mViewModel;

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
		// These two BaseBinding calls come after the lookups, so every final view field is already
		// assigned when they run.
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.viewModel == variableId) {
			setViewModel((VisitFilterViewModel) variable);
			return true;
		}
		return false;
	}

	/**
	 * Accepts null. The model is stored before variableSet is told its id.
	 */
	public void setViewModel(@Nullable VisitFilterViewModel viewModel) {
		this.mViewModel = viewModel;
		variableSet(BR.viewModel);
	}
}
