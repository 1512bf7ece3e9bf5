/*
 * Shows the field user's distributors, either every distributor for the current market or only the
 * IDs passed in the fragment arguments, and drives distributor visits and engagement check-in and
 * check-out from that list. onActivityCreated wires the view models, the adapter and the LiveData
 * observers, and loads data once per fragment instance. Location fixes from LocationTracker are
 * kept in latitude and longitude and used for the near-me filtering, visit validation and every
 * request body. Server calls report back through onResponse, which branches on the request tag.
 * The pendingDistributor field links a check-in request to its response. Visits recorded while
 * offline are stored locally and sent later by a periodic VisitWorker.
 */
package com.dalveno.generic.ui.distributor;

import static util.CommonUtil.isEmpty;
import static util.CommonUtil.isEqual;
import static util.CommonUtil.isInvalidLocation;
import static util.CommonUtil.isNotEmpty;
import static util.CommonUtil.parseIdList;
import static util.DateUtil.isToday;
import static util.DateUtil.parse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import helper.EngagementPreferences;
import helper.LocationTracker;
import helper.UserHelper;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorLastVisitOrderRequest;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.generic.workmanager.VisitWorker;
import com.dalveno.navanaWelding.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import repository.DistributorRepository;

import j3.DistributorListRequest;
import j3.LastVisitOrderRequest;

import network.ApiError;
import network.ApiResponse;
import network.ResponseListener;

import l3.SubmitEngagementRequest;

import enums.VisitFor;

import model.MenuItem2;

import q1.MarketState;
import q7.DistributorFilterDialog;
import q7.SessionViewModel;

import r3.CheckInRequest;
import r3.CheckOutRequest;

import checkin.CheckInViewModel;

import offline.OfflineEngagement;

import storage.CustomerRepository;
import storage.OfflineStore;

import util.CommonUtil;
import util.DateUtil;
import util.SpinnerUtils;

import entity.Distributor;
import entity.OrderItem;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import mapper.DistributorMapper;

import y1.FragmentDistributorListBinding;

/**
 * Receives every network reply through ResponseListener.onResponse, so each request built here
 * passes this fragment as its listener.
 */
public class DistributorListFragment extends Fragment implements ResponseListener {

    private FragmentDistributorListBinding binding;
    private Context context;
    private FirebaseAnalytics analytics;

    private DistributorListAdapter adapter;
    private DistributorRules distributorViewModel;
    private SessionViewModel sessionViewModel;
    private CheckInViewModel checkInViewModel;

    /**
     * Latest list delivered for the ID set by observeDistributorIds; updateCounts filters it again
     * with the search text.
     */
    private List<Distributor> distributors;
    /**
     * Parsed from the DISTRIBUTOR_ID_LIST argument. When empty the fragment is in all-distributors
     * mode: the visit filter chips are hidden and data loads by market.
     */
    private List<Long> distributorIds;
    /**
     * Three states: null for the All and Near Me chips, true for Visited, false for Not Visited.
     */
    private Boolean visitedFilter;
    private String searchQuery = "";
    /**
     * Survives view recreation while the fragment instance is kept, so the first load runs only
     * once per instance.
     */
    private boolean initialized = false;
    /**
     * Starts true, so new fixes filter the list to nearby distributors until another chip is
     * chosen.
     */
    private boolean nearMeFilter = true;

    private DistributorListRequest distributorListRequest;
    /**
     * Non-null while a check-in request is in flight. It blocks further check-ins and tells the
     * CheckInRequest response which row to mark. Cleared on both success and failure.
     */
    private Distributor pendingDistributor;
    private boolean pendingVisited;

    /**
     * Start at 0.0 and are overwritten by each location fix, or by the last known fix in
     * updateLocation.
     */
    private Double latitude = 0.0, longitude = 0.0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The steps run in a fixed order. The arguments must be read before the chips are set up,
        // because the chips depend on distributorIds. The market state must exist before
        // loadForMarket. The adapter only exists after setupRecyclerView, so updateLocation before
        // it just fills the fields, and setupRecyclerView then passes them to the adapter.
        super.onActivityCreated(savedInstanceState);
        distributorViewModel = new ViewModelProvider(this).get(DistributorRules.class);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
        checkInViewModel = new ViewModelProvider(requireActivity()).get(CheckInViewModel.class);
        binding.setViewModel(distributorViewModel);
        // Back from the check-in screen with no request handed in: nothing will answer the pending
        // check-in, so it is dropped and the next tap is taken.
        if (checkInViewModel.getCheckInRequest().getValue() == null) {
            pendingDistributor = null;
        }

        readArguments();
        initMarketIfNeeded();
        setupFilterChips();
        setupRefreshButton();
        updateLocation();
        hideLocationBanner();
        distributorViewModel.initialize();
        setupRecyclerView();
        observeData();

        // On a later view recreation the view model already holds the data, so the load is skipped
        // and only the observers are attached again.
        if (!initialized) {
            if (isNotEmpty(distributorIds)) {
                distributorViewModel.loadByIds(distributorIds);
            } else {
                distributorViewModel.loadForMarket(sessionViewModel.getMarketState());
            }
        }
        initialized = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2004 is the request code that openVisitAdd passes when it starts VisitAddActivity. A
        // successful return redraws the rows so the new visit state shows.
        if (requestCode == 2004 && resultCode == Activity.RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Kept for the whole attachment. onCreate depends on it being set here, since onAttach
        // runs before onCreate.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is tied to the fragment's lifecycle, not the view's, so fixes can arrive
        // while no view exists. onLocationChanged catches the resulting exceptions.
        LocationTracker.start(context);
        LocationTracker.getLocationLiveData().observe(this, this::onLocationChanged);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull @NotNull Menu menu, @NonNull @NotNull MenuInflater inflater) {
        // The menu is shared, so onPrepareOptionsMenu hides its add button for this screen.
        inflater.inflate(R.menu.project_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        styleSearchView(searchView);
        // Filtering happens only on submit. onQueryTextChange does nothing, so typing alone leaves
        // the list unchanged.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchString) {
                if (adapter != null) {
                    adapter.getFilter().filter(searchString);
                }
                searchQuery = searchString;
                // The visited and not-visited counts are shown only in selected-IDs mode, so they
                // are recomputed with the new query only there.
                if (isNotEmpty(distributorIds)) {
                    updateCounts();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_distributor_list, container, false);
        binding.setLifecycleOwner(this);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(context);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // requireNonNull throws if the host activity has no support action bar.
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Stops the updates that onCreate started, matching that call at fragment level rather
        // than view level.
        LocationTracker.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull @NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
            return true;
        } else if (item.getItemId() == R.id.iv_refresh) {
            fetchDistributors();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull @NotNull Menu menu) {
        MenuItem plusButton = menu.findItem(R.id.action_add);
        if (plusButton != null) {
            plusButton.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) requireActivity()).showBottomNavigation();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A visit left unfinished in the view model is flagged on every resume with an indefinite
        // snackbar that leads back to it.
        if (isNotEmpty(distributorViewModel.getPendingEngagement())) {
            showRemainingVisitSnackbar();
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DistributorListFragment");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onResponse(@Nullable @org.jetbrains.annotations.Nullable ApiResponse response) {
        if (response == null) {
            return;
        }
        // In every branch below, an ApiError payload is turned into an exception and only
        // logged, so a failed reply leaves the screen and stored data as they were.
        try {
            if (isEqual(response.getTag(), DistributorListRequest.TAG)) {
                if (response.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List data = (List) response.getData();
                DistributorRepository repository = DistributorRepository.getInstance(((DalveNoApplication)requireActivity().getApplication()).getDatabase());
                // After the distributors are saved, the last-visit data is fetched too, so the
                // visited state matches the new list.
                repository.saveDistributors(data);
                fetchLastVisitOrder();
            } else if (isEqual(response.getTag(), LastVisitOrderRequest.TAG)) {
                if (response.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List data = (List) response.getData();
                DistributorRepository repository = DistributorRepository.getInstance(((DalveNoApplication)requireActivity().getApplication()).getDatabase());
                repository.saveVisits(data);
            } else if (isEqual(response.getTag(), SubmitEngagementRequest.TAG)) {
                if (response.getData() instanceof ApiError) {
                    throw new Exception();
                }
                // A successful engagement submit clears the pending visit state, then the rows are
                // redrawn without it.
                distributorViewModel.reset();
                SpinnerUtils.showDialog(context, R.string.dialog_title_success,
                        R.string.submit_successful);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (isEqual(response.getTag(), CheckOutRequest.TAG)) {
                if (response.getData() instanceof ApiError) {
                    throw new Exception();
                }
                distributorViewModel.reset();
                // The engagement id stored at check-in is cleared here, so the next submitCheckOut
                // sees no open engagement.
                EngagementPreferences.clearEngagementId(context);
                SpinnerUtils.showDialog(context, R.string.dialog_title_success,
                        R.string.submit_successful);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (isEqual(response.getTag(), CheckInRequest.TAG)) {
                Long engagementId = null;
                if (response.getData() instanceof ApiError) {
                    engagementId = null;
                } else if (response.getData() instanceof BaseMicroServiceAddResponse) {
                    BaseMicroServiceAddResponse payload = (BaseMicroServiceAddResponse) response.getData();
                    engagementId = payload.getData() != null ? payload.getData().getId() : null;
                }
                // An id of null or 0 counts as failure. This covers an ApiError, a payload of
                // another type, and an empty or zero id.
                if (engagementId != null && engagementId != 0) {
                    EngagementPreferences.saveEngagementId(context, engagementId);
                    // The row is marked only when the request came from onCheckInRequested or
                    // navigateToCheckIn, which set pendingDistributor.
                    if (pendingDistributor != null && adapter != null) {
                        adapter.recordCheckIn(pendingDistributor, pendingVisited);
                    }
                    pendingDistributor = null;
                    pendingVisited = false;
                } else {
                    // Clearing the pending fields on failure too lets the user try the check-in
                    // again.
                    pendingDistributor = null;
                    pendingVisited = false;
                    SpinnerUtils.showDialog(context, R.string.dialog_title_error,
                            R.string.engagement_check_in_failed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLocationChanged(Location location) {
        try {
            // The coordinates are stored before any view is touched, so they are kept even if a
            // later step throws because the view is gone.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            binding.layoutLocationWaiting.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setLocation(latitude, longitude);
            }
            // Near-me filtering depends on the current position, so the last distributor list is
            // filtered again for each fix.
            if (nearMeFilter) {
                updateAdapterList(distributorViewModel.getDistributors().getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // This argument alone decides the mode for the rest of the fragment.
        distributorIds = parseIdList(arguments.getString("DISTRIBUTOR_ID_LIST"));
    }

    private void initMarketIfNeeded() {
        // Sets up an empty MarketState only on the first pass, and only when the shared session
        // view model does not already hold one.
        if (!initialized && sessionViewModel.getMarketState() == null) {
            sessionViewModel.setMarketState(new MarketState());
        }
    }

    private void setupRefreshButton() {
        binding.btnRefresh.setOnClickListener(this::onRefreshClick);
    }

    private void setupFilterChips() {
        // The visit filter chips show only when specific distributor IDs were passed. Without them
        // the listener is never set.
        boolean hasFilter = isNotEmpty(distributorIds);
        binding.layoutAllDistributors.setVisibility(hasFilter ? View.GONE : View.VISIBLE);
        binding.layoutSelectedDistributors.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
        binding.chipGroupVisitFilter.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
        if (!hasFilter) {
            // Without the chips there is no Near me choice: every distributor shows, with its distance.
            nearMeFilter = false;
            return;
        }
        binding.chipGroupVisitFilter.setOnCheckedStateChangeListener(this::onFilterChipChanged);
    }

    private void updateLocation() {
        // The last known fix from LocationTracker is used only while no valid position is stored.
        // An invalid fallback is ignored and the fields stay as they are.
        if (isInvalidLocation(latitude, longitude)) {
            LatLng latLng = LocationTracker.getLastLatLng();
            if (latLng == null || isInvalidLocation(latLng.latitude, latLng.longitude)) {
                return;
            }
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            if (adapter != null) {
                adapter.setLocation(latitude, longitude);
            }
        }
    }

    private void hideLocationBanner() {
        // If the location LiveData already holds a fix, the waiting banner is hidden now, because
        // the observer may not fire again straight away.
        if (LocationTracker.getLocationLiveData().getValue() != null) {
            binding.layoutLocationWaiting.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration decoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        binding.rvDistributors.setLayoutManager(layoutManager);
        binding.rvDistributors.addItemDecoration(decoration);
        // The adapter receives the view model itself, so rows read visit state from it. That is
        // why many paths only call notifyDataSetChanged after changing the view model.
        adapter = new DistributorListAdapter(context, distributorViewModel);
        adapter.setLocation(latitude, longitude);
        adapter.setOnActionListener(this::onDistributorClicked);
        adapter.setOnCheckInListener(this::onCheckInRequested);
        binding.rvDistributors.setAdapter(adapter);
    }

    /**
     * Every observer is bound to the view lifecycle owner, so each one is removed with the view
     * and added again by the next onActivityCreated.
     */
    private void observeData() {
        observeDistributors(distributorViewModel.getDistributors());
        observeSyncFlag(sessionViewModel.getSyncFlag());
        observeRefreshFlag(sessionViewModel.getRefreshFlag());
        observeServerTime(distributorViewModel.getServerTime());
        observeVisits(distributorViewModel.getVisits());
        observeCheckIn(checkInViewModel.getCheckInRequest());
        observeDistributorIds();
    }

    private void scheduleVisitWorker(Context context) {
        // Runs VisitWorker every 15 minutes, and only while a network connection is available.
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                VisitWorker.class,
                15,
                TimeUnit.MINUTES
        ).setConstraints(
                new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
        ).build();

        // Unique work with REPLACE means each offline save swaps out the existing schedule instead
        // of adding a second worker.
        WorkManager
                .getInstance(context)
                .enqueueUniquePeriodicWork(
                        "visit_add_worker",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        request
                );
    }

    private void onRefreshClick(View view) {
        fetchDistributors();
    }

    private void onFilterChipChanged(ChipGroup group, List<Integer> checkedIds) {
        // An event with no chip checked is ignored, so the previous filter stays.
        if (checkedIds.isEmpty()) {
            return;
        }
        // Only the first checked id is used. For example, choosing Visited gives visitedFilter
        // true and nearMeFilter false, and the other three chips are styled as unselected.
        int id = checkedIds.get(0);
        styleChip(binding.chipVisitFilterAll, id == R.id.chip_visit_filter_all);
        styleChip(binding.chipVisitFilterVisited, id == R.id.chip_visit_filter_visited);
        styleChip(binding.chipVisitFilterNotVisited, id == R.id.chip_visit_filter_not_visited);
        styleChip(binding.chipVisitFilterNearMe, id == R.id.chip_visit_filter_near_me);
        visitedFilter = null;
        if (id == R.id.chip_visit_filter_visited) {
            visitedFilter = true;
        } else if (id == R.id.chip_visit_filter_not_visited) {
            visitedFilter = false;
        }
        nearMeFilter = (id == R.id.chip_visit_filter_near_me);
        distributorViewModel.filterByVisited(distributorIds, visitedFilter);
    }

    private void onDistributorClicked(Distributor distributor) {
        if (distributor == null) {
            return;
        }
        // A visit needs a valid position. Without one, a toast is shown and no visit starts.
        if (isInvalidLocation(latitude, longitude)) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
        } else if (canVisit(distributor)) {
            recordVisitLocation(distributor);
        }
    }

    private void onCheckInConfirmed(Distributor distributor, DialogInterface dialog, int which) {
        // The same confirm dialog either checks out an open engagement or submits the pending
        // visit, depending on the view model's check-in state.
        if (distributorViewModel.isCheckedIn()) {
            submitCheckOut();
        } else {
            submitVisitEngagement(distributor);
        }
    }

    private void onDistributorsLoaded(List<Distributor> data) {
        distributors = data;
        updateCounts();
    }

    private void onRefreshRequest(Boolean isRefresh) {
        // After the flag is consumed it is reset to false. Otherwise the same reload would run
        // again when a new view re-observes the LiveData.
        if (Boolean.TRUE.equals(isRefresh)) {
            distributorViewModel.loadForMarket(sessionViewModel.getMarketState());
            sessionViewModel.setRefreshRequest(false);
        }
    }

    private void onSyncRequest(Boolean sync) {
        if (Boolean.TRUE.equals(sync)) {
            distributorViewModel.loadForMarket(sessionViewModel.getMarketState());
            sessionViewModel.setSyncRequest(false);
        }
    }

    private void validateCheckInTime(String serverTime) {
        // The server time is parsed with the pattern MMMM dd, yyyy hh:mm a. If it is empty, cannot
        // be parsed or is not today, the last-visit data is fetched again.
        Calendar cal = isEmpty(serverTime) ? null : parse("MMMM dd, yyyy hh:mm a", serverTime);
        if (cal == null || !isToday(cal)) {
            fetchLastVisitOrder();
        }
    }


    private void onDistributorListChanged(List<Distributor> distributors) {
        updateAdapterList(distributors);
    }

    private void onCheckInReady(EngagementCheckInRequestDto checkIn) {
        if (checkIn != null) {
            // The value is cleared after it is submitted. Otherwise LiveData would hand the same
            // request to a new observer and it would be sent twice.
            submitCheckIn(checkIn);
            checkInViewModel.setCheckInRequest(null);
        }
    }

    private void onVisitsLoaded(List<OrderItem> visits) {
        // The new visit records go into the view model first, and then the rows redraw and read
        // visit state from it.
        distributorViewModel.updateVisits(visits);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // Called from the warning dialog in canVisit when the user agrees to discard the pending
        // visit.
        resetData();
    }

    private void observeDistributorIds() {
        // In all-distributors mode no ID list is observed, so distributors stays null.
        if (isEmpty(distributorIds)) {
            return;
        }
        distributorViewModel
                .getDistributorsByIds(distributorIds)
                .observe(getViewLifecycleOwner(), this::onDistributorsLoaded);
    }

    private void updateCounts() {
        // The view model filters the list by the search text and computes both counts. The chip
        // labels are then rebuilt from those counts.
        distributorViewModel.applyFilter(distributors, searchQuery);
        binding.chipVisitFilterVisited.setText(SpinnerUtils.getString(
                context, R.string.distributor_filter_visited_bracket, distributorViewModel.getVisitedCount()));
        binding.chipVisitFilterNotVisited.setText(SpinnerUtils.getString(
                context, R.string.distributor_filter_not_visited_bracket, distributorViewModel.getNotVisitedCount()));
    }

    private boolean canVisit(Distributor distributor) {
        if (CommonUtil.isInvalidLocation(latitude, longitude)) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return false;
        }
        // If the view model rejects the visit for this distributor at the current position, the
        // user is asked whether to discard the pending visit, and no visit starts.
        if (!distributorViewModel.validateVisit(distributor, latitude, longitude)) {
            SpinnerUtils.showConfirmDialog(context, R.string.dialog_title_warning,
                    getString(R.string.visit_discard_confirm),
                    this::onDiscardConfirmed, null);
            return false;
        }
        return true;
    }

    private void updateAdapterList(List<Distributor> distributors) {
        if (adapter == null) {
            return;
        }
        // When the near-me filter is off, the list is shown exactly as the view model delivered
        // it.
        adapter.setDistributors(nearMeFilter
                ? distributorViewModel.filterNearby(distributors, latitude, longitude)
                : distributors);
    }

    private EngagementCheckInRequestDto createCheckInRequest(Distributor distributor) {
        // Returns null when the distributor or its id is missing. Callers then abort without
        // setting pendingDistributor.
        if (distributor == null || distributor.getId() == null) {
            return null;
        }
        EngagementCheckInRequestDto dto = new EngagementCheckInRequestDto();
        // Each request gets a fresh random GUID, so a retry counts as a new request.
        dto.setGuid(UUID.randomUUID().toString());
        dto.setDistributorId(distributor.getId());
        dto.setLatitude(latitude);
        dto.setLongitude(longitude);
        return dto;
    }

    private void styleSearchView(SearchView searchView) {
        // Finds the SearchView's inner button, text field and close icon by resource id and
        // recolors them to black.
        ImageView icon = searchView.findViewById(androidx.appcompat.R.id.search_button);
        icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_black));
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        editText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        ImageView close = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        close.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black));
    }

    private void styleChip(Chip chip, boolean selected) {
        // Selected chips get white text on the primary color, and unselected chips get primary
        // text on white.
        chip.setTextColor(ContextCompat.getColor(
                context, selected ? R.color.colorTextWhite : R.color.colorPrimary));
        chip.setChipBackgroundColorResource(selected ? R.color.colorPrimary : R.color.colorWhite);
    }

    private void resetData() {
        distributorViewModel.reset();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void observeDistributors(LiveData<List<Distributor>> data) {
        data.observe(getViewLifecycleOwner(), this::onDistributorListChanged);
    }

    private void observeRefreshFlag(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onRefreshRequest);
    }

    private void observeSyncFlag(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onSyncRequest);
    }

    private void observeServerTime(LiveData<String> data) {
        data.observe(getViewLifecycleOwner(), this::validateCheckInTime);
    }

    private void observeVisits(LiveData<List<OrderItem>> data) {
        if (data == null) {
            return;
        }
        data.observe(getViewLifecycleOwner(), this::onVisitsLoaded);
    }

    private void observeCheckIn(LiveData<EngagementCheckInRequestDto> data) {
        data.observe(getViewLifecycleOwner(), this::onCheckInReady);
    }

    private void fetchDistributors() {
        // The local repository refresh runs first, then the network fetch. The reply arrives in
        // onResponse, which saves it and then fetches the last visits.
        DistributorRepository.getInstance(((DalveNoApplication)requireActivity().getApplication()).getDatabase()).refresh();
        distributorListRequest = new DistributorListRequest(context, this);
        distributorListRequest.fetch();
    }

    private void submitVisitEngagement(Distributor distributor) {
        // Pending list layout used here: index 2 is check-in millis, 3 is longitude, 4 is
        // latitude, 5 is the GUID, 6 is check-out millis.
        List<String> pending = distributorViewModel.getPendingEngagement();
        String guid = null;
        long checkIn = 0L;
        long checkOut = 0L;
        double latitude = 0.0;
        double longitude = 0.0;
        // The values are parsed in order, so a failure keeps the earlier values and leaves the
        // rest at their defaults. If every parse fails, the duration is 0 and check-in and
        // check-out share the current time.
        try {
            guid = pending.get(5);
            checkIn = Long.parseLong(pending.get(2));
            checkOut = Long.parseLong(pending.get(6));
            longitude = Double.parseDouble(pending.get(3));
            latitude = Double.parseDouble(pending.get(4));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division drops leftover milliseconds. For example, check-in 1,000,000 and
        // check-out 1,090,500 give 90 seconds.
        long totalSeconds = ((checkOut - checkIn) / 1000);
        EngagementDTO model = new EngagementDTO();
        model.setDistributor(DistributorMapper.toDto(distributor));
        model.setDuration(totalSeconds);
        model.setUser(UserHelper.getUser(context));
        Calendar calendar = Calendar.getInstance();
        // The check-in time is rebuilt as now minus the duration. It is not the stored check-in
        // millis, so only the length of the visit carries over.
        calendar.setTimeInMillis(System.currentTimeMillis() - (totalSeconds * 1000));
        model.setCheckInTime(DateUtil.formatDateTime(calendar));
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        model.setCheckOutTime(DateUtil.formatDateTime(calendar));
        if (isNotEmpty(guid)) {
            model.setXid(guid);
        }
        LocationDTO startLocation = new LocationDTO();
        // The check-in location comes from the pending list, but the check-out location uses the
        // current position in the fields, reached through this because locals shadow them.
        startLocation.setLatitude(latitude);
        startLocation.setLongitude(longitude);
        model.setCheckInLocation(startLocation);
        LocationDTO endLocation = new LocationDTO();
        endLocation.setLatitude(this.latitude);
        endLocation.setLongitude(this.longitude);
        model.setCheckOutLocation(endLocation);
        // The view model's offline mode decides between sending now and queueing for VisitWorker.
        if (distributorViewModel.isOfflineMode()) {
            saveEngagementOffline(model);
        } else {
            submitEngagementOnline(model);
        }
    }

    private void submitEngagementOnline(EngagementDTO model) {
        // An online submit is sent at once, so its age before request is 0.
        model.setAgeBeforeRequest(0L);
        model.setVisitFor(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
        SubmitEngagementRequest request = new SubmitEngagementRequest(context, this);
        request.submit(model);
    }

    private void saveEngagementOffline(EngagementDTO model) {
        Gson gson = new Gson();
        OfflineEngagement engagement = new OfflineEngagement();
        // The whole DTO is stored as a JSON string and submitted later by VisitWorker, which is
        // scheduled at the end of this method.
        engagement.setJson(gson.toJson(model));
        engagement.setVisitFor(VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
        Long distributorId = distributorViewModel.getPendingDistributorId();
        // When the view model has a pending distributor id, it is stored in the engagement id
        // field.
        if (distributorId != null) {
            engagement.setEngagementId(distributorId);
        }
        int min = 0;
        int max = 30;
        // nextInt(31) plus 0 gives a request code from 0 to 30 inclusive.
        int random = new Random().nextInt((max - min) + 1) + min;
        engagement.setRequestCode((long) Math.abs(random));
        OfflineStore offlineStore = new OfflineStore(context);
        offlineStore.save(engagement);
        // Saving locally already counts as success for the user, so the pending state is cleared
        // and the success dialog is shown before any upload.
        distributorViewModel.reset();
        SpinnerUtils.showDialog(context, R.string.dialog_title_success,
                R.string.submit_successful);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scheduleVisitWorker(context);
    }

    private void showFilterDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        DistributorFilterDialog.newInstance().show(ft, "filter");
    }

    private void onCheckInRequested(Distributor distributor, boolean visited) {
        // Only one check-in may be in flight. Taps are ignored until the CheckInRequest response,
        // or a return from the check-in screen without a request, clears pendingDistributor.
        if (pendingDistributor != null) {
            return;
        }
        // When the check-in screen is enabled, the request goes there. Otherwise it is submitted
        // straight away with the current position.
        if (distributorViewModel.isCheckInEnabled()) {
            navigateToCheckIn(distributor, visited);
            return;
        }
        EngagementCheckInRequestDto dto = createCheckInRequest(distributor);
        if (dto == null) {
            return;
        }
        pendingDistributor = distributor;
        pendingVisited = visited;
        submitCheckIn(dto);
    }

    private void navigateToCheckIn(Distributor distributor, boolean visited) {
        EngagementCheckInRequestDto dto = createCheckInRequest(distributor);
        if (dto == null) {
            return;
        }
        // These pending fields are set before navigating. When the check-in screen sets the
        // check-in view model's request, onCheckInReady submits it, and onResponse then
        // marks this distributor.
        pendingDistributor = distributor;
        pendingVisited = visited;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ENGAGEMENT_CHECK_IN_REQUEST", dto);
        Navigation.findNavController(binding.getRoot())
                .navigate(R.id.dest_engagement_check_in, bundle);
    }

    private void submitCheckIn(EngagementCheckInRequestDto dto) {
        new CheckInRequest(context, this).submit(dto);
    }

    private void submitCheckOut() {
        Long engagementId = EngagementPreferences.getEngagementId(context);
        // A missing or zero stored id means no check-in succeeded, so the user sees an error and
        // nothing is sent.
        if (engagementId == null || engagementId == 0L) {
            SpinnerUtils.showDialog(context, R.string.dialog_title_error,
                    R.string.engagement_check_out_invalid_id);
            return;
        }
        EngagementCheckOutRequestDto dto = new EngagementCheckOutRequestDto();
        dto.setGuid(UUID.randomUUID().toString());
        dto.setEngagementId(engagementId);
        dto.setLatitude(latitude);
        dto.setLongitude(longitude);
        new CheckOutRequest(context, this).submit(dto);
    }

    private void fetchLastVisitOrder() {
        DistributorLastVisitOrderRequest request = new DistributorLastVisitOrderRequest();
        request.setGuid(UUID.randomUUID().toString());
        MarketState marketState = sessionViewModel.getMarketState();
        // The market id is set only when the session has a market selected. Otherwise the request
        // goes out without it.
        if (marketState != null && marketState.getMarket() != null) {
            request.setMarketId(marketState.getMarket().getId());
        }
        LastVisitOrderRequest lastVisitOrderRequest = new LastVisitOrderRequest(context, this);
        // This runs in the background after loads, so no loading indicator is shown.
        lastVisitOrderRequest.setShowLoading(false);
        lastVisitOrderRequest.submit(request);
    }

    private void recordVisitLocation(Distributor distributor) {
        // The visit's distributor and start position go into the view model before the visit
        // screen opens, so later validation and submission can read them.
        distributorViewModel.setPendingVisit(distributor.getId(), latitude, longitude);
        openVisitAdd(distributor);
    }

    private void openVisitAdd(Distributor distributor) {
        // When another visit cannot be added, the user is offered a confirm dialog that finishes
        // the existing engagement through onCheckInConfirmed.
        if (distributorViewModel.canAddVisit()) {
            Intent intent = new Intent(context, VisitAddActivity.class);
            intent.putExtra("DISTRIBUTOR_DETAILS_KEY", DistributorMapper.toDto(distributor));
            intent.putExtra("VISIT_FOR", VisitFor.VISIT_FOR_DISTRIBUTOR.getName());
            // The result comes back in onActivityResult under the same 2004 code.
            startActivityForResult(intent, 2004);
        } else {
            SpinnerUtils.showConfirmDialog(context, R.string.dialog_title_warning,
                    getString(R.string.engagement_add_submit_confirm),
                    (dialog, which) -> onCheckInConfirmed(distributor, dialog, which), null);
        }
    }

    private void showRemainingVisitSnackbar() {
        // Stays visible until dismissed. Its VIEW action opens whatever the pending engagement
        // belongs to, which may be a customer or a project, not only a distributor.
        Snackbar snackbar = Snackbar.make(binding.getRoot(), getResources()
                .getText(R.string.snackbar_visit_remaining), Snackbar.LENGTH_INDEFINITE)
                .setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> pendingVisit = distributorViewModel.getPendingEngagement();
                        // Pending list layout used here: index 0 is the visit-for type and index 1
                        // is the target id. A shorter list or an id that is not a number does
                        // nothing.
                        if (CommonUtil.isEmpty(pendingVisit) || pendingVisit.size() < 2) {
                            return;
                        }
                        String visitFor = pendingVisit.get(0);
                        Long id;
                        try {
                            id = Long.valueOf(pendingVisit.get(1));
                        } catch (NumberFormatException exp) {
                            return;
                        }
                        Intent intent = null;
                        if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_CUSTOMER.getName())) {
                            CustomerRepository customerRepository = new CustomerRepository(context);
                            CustomerDTO customer = customerRepository.findById(id);
                            if (customer == null) {
                                return;
                            }
                            intent = new Intent(context, CustomerDetailsActivity.class);
                            intent.putExtra("CUSTOMER_DETAILS_KEY", customer);
                        } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
                            DistributorRepository distributorRepository = new DistributorRepository(context);
                            // Distributors open through navigation within this activity, and only
                            // if the id is found in local storage. This branch returns early
                            // because it starts no intent.
                            if (distributorRepository.findById(id) != null) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("DISTRIBUTOR_ID_KEY", id);
                                Navigation.findNavController(requireView()).navigate(R.id.dest_distributor_details, bundle);
                            }
                            return;
                        } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_PROJECT.getName())) {
                            // Projects reopen HomeActivity with a middleware bundle that names the
                            // site details destination and its site_id argument.
                            intent = new Intent(context, HomeActivity.class);
                            intent.putExtra("site_id", id);
                            Bundle bundle = new Bundle();
                            bundle.putLong("site_id", id);
                            MenuItem2 menu = new MenuItem2(R.string.navigation_site_details, R.drawable.ic_project, R.id.dest_site_details, bundle);
                            Bundle middleWareBundle = new Bundle();
                            middleWareBundle.putBoolean("AS_MIDDLEWARE", true);
                            middleWareBundle.putSerializable("MIDDLEWARE_BUNDLE", menu);
                            intent.putExtras(middleWareBundle);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    }
                });
        snackbar.show();
    }

}
