/*
 * Holds the views of the distributor list screen and stores its view model. The constructor looks
 * each view up by id under the root, then tags the root and invalidates it. setVariable sends the
 * viewModel id to setViewModel and refuses every other id. Views whose ids are missing from the
 * layout come back null from findViewById.
 */
package y1;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.distributor.DistributorRules;
import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import databinding.BaseBinding;

/**
 * Binding of layout fragment_distributor_list: the distributor list screen
 * (DistributorListFragment).
 */
public class FragmentDistributorListBinding extends BaseBinding {
	@NonNull
	public final LinearLayout layoutLocationWaiting;
	@NonNull
	public final LinearLayout layoutAllDistributors;
	@NonNull
	public final Button btnRefresh;
	@NonNull
	public final LinearLayout layoutSelectedDistributors;
	/**
	 * The group holds the four chips below: all, visited, not visited and near me.
	 */
	@NonNull
	public final ChipGroup chipGroupVisitFilter;
	@NonNull
	public final Chip chipVisitFilterAll;
	@NonNull
	public final Chip chipVisitFilterVisited;
	@NonNull
	public final Chip chipVisitFilterNotVisited;
	@NonNull
	public final Chip chipVisitFilterNearMe;
	@NonNull
	public final RecyclerView rvDistributors;
	/**
	 * Set only through setViewModel, and not read by this class.
	 */
	@Nullable
	private DistributorRules mViewModel;

	/**
	 * Every final field is assigned before setRootTag and invalidateAll, so anything the base
	 * class reaches from these calls sees the views already found.
	 */
	public FragmentDistributorListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.layoutLocationWaiting = root.findViewById(R.id.layout_location_waiting);
		this.layoutAllDistributors = root.findViewById(R.id.layout_all_distributors);
		this.btnRefresh = root.findViewById(R.id.btn_refresh);
		this.layoutSelectedDistributors = root.findViewById(R.id.layout_selected_distributors);
		this.chipGroupVisitFilter = root.findViewById(R.id.chip_group_visit_filter);
		this.chipVisitFilterAll = root.findViewById(R.id.chip_visit_filter_all);
		this.chipVisitFilterVisited = root.findViewById(R.id.chip_visit_filter_visited);
		this.chipVisitFilterNotVisited = root.findViewById(R.id.chip_visit_filter_not_visited);
		this.chipVisitFilterNearMe = root.findViewById(R.id.chip_visit_filter_near_me);
		this.rvDistributors = root.findViewById(R.id.rv_distributors);
		setRootTag(root);
		invalidateAll();
	}

	/**
	 * Returns true only for BR.viewModel. Any other id returns false and changes nothing, which
	 * tells the caller the variable was not taken.
	 */
	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// The cast throws ClassCastException if a non-DistributorRules object comes with the
		// viewModel id.
		if (BR.viewModel == variableId) {
			setViewModel((DistributorRules) variable);
			return true;
		}
		return false;
	}

	/**
	 * Stores the model, then reports the change through variableSet with the same id that
	 * setVariable matches.
	 */
	public void setViewModel(@Nullable DistributorRules viewModel) {
		this.mViewModel = viewModel;
		variableSet(BR.viewModel);
	}
}
