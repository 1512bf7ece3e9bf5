/*
 * A bottom-sheet dialog for editing a site filter, which publishes the result to an
 * activity-scoped shared view model only when Apply is pressed. onActivityCreated gets both view
 * models and seeds this dialog's own SiteFilterViewModel with SiteFilter.copyOf of the shared
 * filter. It then sets up the status spinner, embeds a map fragment, wires the buttons and
 * observes the filter plus the site type, region and category lists. Each spinner listener writes
 * straight into the working filter, creating an empty SiteFilter first if none is set. Cancel
 * dismisses without touching the shared model. Setup relies on the context captured in onAttach
 * and the binding created in onCreateView.
 */
package ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.dalveno.generic.ui.map.MapFragment;

import java.util.ArrayList;
import java.util.List;

import model.SiteFilter;

import util.CommonUtil;
import util.SpinnerUtils;

import entity.Category;
import entity.Region;
import entity.SiteType;
import entity.VisitStatusOption;

import databinding.FilterDialogBinding;

public class SiteListFilterDialog extends BottomSheetDialogFragment {
    /**
     * Scoped to the host activity, so the filter written on Apply outlives this dialog.
     */
    private SharedFilterViewModel sharedViewModel;
    /**
     * Scoped to this fragment; holds the working filter being edited and the status, site type,
     * region and category data that feed the spinners.
     */
    private SiteFilterViewModel filterViewModel;

    private FilterDialogBinding binding;
    /**
     * Captured in onAttach and used for spinner adapters and display names.
     */
    private Context context;

    private void bindClickListeners() {
        binding.layoutButtons.btnCancel.setOnClickListener(this::onCancelClick);
        binding.layoutButtons.btnApply.setOnClickListener(this::onApplyClick);
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    private void onApplyClick(View view) {
        // Publishes whatever the working filter currently holds, which may be null, before raising
        // the applied flag and closing.
        sharedViewModel.setFilter(filterViewModel.getFilter().getValue());
        sharedViewModel.setFilterApplied(true);
        this.dismiss();
    }

    /**
     * Runs as the dialog's show listener, when the sheet view exists, and opens the sheet fully
     * instead of at its initial height. The cast depends on the dialog coming from
     * BottomSheetDialogFragment.onCreateDialog.
     */
    private static void expandBottomSheet(DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Mutates the current filter object in place, so LiveData observers of the filter are not
     * notified of this change.
     */
    private void setVisitStatusOption(VisitStatusOption option) {
        if (filterViewModel.getFilter().getValue() == null) {
            filterViewModel.setFilter(new SiteFilter());
        }
        filterViewModel.getFilter().getValue().setVisitStatusOption(option);
    }

    /**
     * Observer of the working filter; it re-selects the status spinner only, using the position of
     * the stored approval status within getStatusKeys.
     */
    private void bindFilterSelection(SiteFilter siteFilter) {
        if (siteFilter == null) {
            return;
        }
        int index =
                SpinnerUtils.indexOf(filterViewModel.getStatusKeys(),
                        siteFilter.getApprovalStatus()
                );
        binding.layoutStatus.spinner.setSelection(index);
    }

    public static SiteListFilterDialog newInstance() {
        return new SiteListFilterDialog();
    }

    /**
     * Three lists must line up position for position: getStatusNames for what is shown,
     * getStatuses for what a selection stores, and getStatusKeys for restoring the selection in
     * bindFilterSelection.
     */
    private void setupStatusSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                filterViewModel.getStatusNames());
        binding.layoutStatus.spinner.setAdapter(adapter);
        binding.layoutStatus.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (filterViewModel.getFilter().getValue() == null) {
                    filterViewModel.setFilter(new SiteFilter());
                }
                // Stores the enum constant's name, which is the form bindFilterSelection looks up
                // again.
                filterViewModel.getFilter().getValue().setApprovalStatus(filterViewModel.getStatuses().get(position).name());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Called on every emission of the category list. It inserts a null head, shown as the "all"
     * string, so position 0 means no category restriction. The guard keeps a re-emitted list from
     * gaining a second null. The keys and names lists are built in parallel, so one spinner
     * position indexes all three lists. For example, [A(id 5), B(id 9)] becomes [null, A, B] with
     * keys [null, 5, 9].
     */
    private void setupCategorySpinner(List<Category> categories) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (categories.isEmpty() || categories.get(0) != null) {
            categories.add(0, null);
        }
        List<Long> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            String name;
            if (category == null) {
                keys.add(null);
                name = this.getResources().getString(R.string.all);
            } else {
                keys.add(category.getId());
                name = SpinnerUtils.getDisplayName(context, category.getName());
            }
            names.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                names);
        binding.layoutCategory.spinner.setAdapter(adapter);
        SiteFilter filter = filterViewModel.getFilter().getValue();
        int selectedIndex = 0;
        // Preselects the filter's category by id; with no filter or no category, position 0
        // ("all") stays selected. For example, a category with id 9 selects index 2.
        if (filter != null) {
            Category category = filter.getCategory();
            if (category != null) {
                selectedIndex =
                        SpinnerUtils.indexOfId(
                                keys,
                                category.getId()
                        );
            }
        }
        binding.layoutCategory.spinner.setSelection(selectedIndex);
        // The listener needs an effectively final reference, because the categories parameter may
        // have been reassigned above.
        List<Category> finalData = categories;
        binding.layoutCategory.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (filterViewModel.getFilter().getValue() == null) {
                    filterViewModel.setFilter(new SiteFilter());
                }
                // Position 0 stores null, which clears the category restriction.
                filterViewModel.getFilter().getValue().setCategory(finalData.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Follows the same null-head scheme as the category spinner, but without a keys list.
     * Preselection scans the items directly by id.
     */
    private void setupTypeSpinner(List<SiteType> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (data.isEmpty() || data.get(0) != null) {
            data.add(0, null);
        }

        List<String> names = new ArrayList<>();
        for (SiteType item : data) {
            String name;
            if (item == null) {
                name = this.getResources().getString(R.string.all);
            } else {
                name = SpinnerUtils.getDisplayName(context, item.getName());
            }
            names.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                names);
        binding.layoutSiteType.spinner.setAdapter(adapter);
        int selectedIndex = 0;
        SiteFilter filter = filterViewModel.getFilter().getValue();
        // A site type without an id is never matched, so position 0 is kept.
        if (filter != null && filter.getSiteType() != null && filter.getSiteType().getId() != null) {
            for (int i = 0; i < data.size(); i++) {
                SiteType item = data.get(i);
                // The null head is skipped, and the loop stops at the first id match.
                if (item != null && CommonUtil.isEqual(
                        filter.getSiteType().getId(),
                        item.getId()
                )) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        binding.layoutSiteType.spinner.setSelection(selectedIndex);
        List<SiteType> finalData = data;
        binding.layoutSiteType.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (filterViewModel.getFilter().getValue() == null) {
                    filterViewModel.setFilter(new SiteFilter());
                }
                filterViewModel.getFilter().getValue().setSiteType(finalData.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Mirrors the category spinner: a null head for "all", parallel keys and names, preselection
     * by region id, and position 0 clears the region.
     */
    private void setupRegionSpinner(List<Region> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (data.isEmpty() || data.get(0) != null) {
            data.add(0, null);
        }
        List<Long> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Region item : data) {
            String name;
            if (item == null) {
                keys.add(null);
                name = this.getResources().getString(R.string.all);
            } else {
                keys.add(item.getId());
                name = SpinnerUtils.getDisplayName(context, item.getName());
            }
            names.add(name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                names);
        binding.layoutRegion.spinner.setAdapter(adapter);
        SiteFilter filter = filterViewModel.getFilter().getValue();
        int selectedIndex = 0;
        if (filter != null) {
            Region region = filter.getRegion();
            if (region != null) {
                selectedIndex =
                        SpinnerUtils.indexOfId(
                                keys,
                                region.getId()
                        );
            }
        }
        binding.layoutRegion.spinner.setSelection(selectedIndex);
        List<Region> finalData = data;
        binding.layoutRegion.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (filterViewModel.getFilter().getValue() == null) {
                    filterViewModel.setFilter(new SiteFilter());
                }
                filterViewModel.getFilter().getValue().setRegion(finalData.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Hosts the map in this dialog's child fragment manager and passes in the filter's project
     * when a filter exists.
     */
    private void showMapFragment() {
        SiteFilter filter = filterViewModel.getFilter().getValue();
        MapFragment mapFragment = MapFragment.newInstance(filter != null ? filter.getProject() : null);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.market_fragment_container, mapFragment);
        transaction.commit();
        mapFragment.setListener(new MapSelectionListener(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View models must exist before any setup step below, because each one reads the working
        // filter or the spinner data.
        filterViewModel = new ViewModelProvider(this).get(SiteFilterViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedFilterViewModel.class);
        // Seeded before the observers are registered. Since LiveData delivers its current value to
        // a new active observer, bindFilterSelection will see this seeded filter.
        filterViewModel.setFilter(SiteFilter.copyOf(sharedViewModel.getFilter()));
        setupStatusSpinner();
        showMapFragment();
        bindClickListeners();
        observeFilterData();
    }

    /**
     * The list observers rebuild their spinner on every emission. The filter observer only
     * restores the status selection.
     */
    private void observeFilterData() {
        observeFilter(filterViewModel.getFilter());
        observeSiteTypes(filterViewModel.getSiteTypes());
        observeRegions(filterViewModel.getRegions());
        observeCategories(filterViewModel.getCategories());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The show listener defers expansion until the sheet view is laid out.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(SiteListFilterDialog::expandBottomSheet);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment attaches the returned root
        // itself. The lifecycle owner lets layout bindings observe LiveData.
        binding = DataBindingUtil.inflate(inflater, R.layout.site_list_filter_dialog_fragment, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    private void observeCategories(LiveData<List<Category>> liveCategories) {
        // Observers tied to the view lifecycle are removed when the view is destroyed, so
        // recreating the view does not stack listeners.
        liveCategories.observe(getViewLifecycleOwner(), this::setupCategorySpinner);
    }

    private void observeFilter(LiveData<SiteFilter> liveFilter) {
        liveFilter.observe(getViewLifecycleOwner(), this::bindFilterSelection);
    }

    private void observeRegions(LiveData<List<Region>> liveRegions) {
        liveRegions.observe(getViewLifecycleOwner(), this::setupRegionSpinner);
    }

    private void observeSiteTypes(LiveData<List<SiteType>> liveSiteTypes) {
        liveSiteTypes.observe(getViewLifecycleOwner(), this::setupTypeSpinner);
    }

    /**
     * Static entry point that sets the visit status option on a given dialog's working filter.
     */
    public static void pushFilter(SiteListFilterDialog dialog, VisitStatusOption option) {
        dialog.setVisitStatusOption(option);
    }
}
