/*
 * Shows project sites in a list, lets the user narrow and order them with chips, a search box and
 * a shared filter, and runs the check-in, visit submission and check-out steps for a site. Sites
 * arrive from VisitFilterViewModel's result LiveData into `sites`. getFilteredSites picks the
 * subset and order for the active chip, and the adapter and the progress bar show the result.
 * Location fixes from LocationTracker feed the view model and the adapter, and they gate every
 * radius check. Background tasks report back through onTaskResult, which dispatches on the task's
 * action string. The pending local visit is kept as a comma-joined preference string that several
 * methods re-read rather than cache, and onActivityCreated must obtain the view models before any
 * other method touches them.
 */
package com.dalveno.generic.ui.project;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ActionPermissions;
import helper.EngagementPreferences;
import helper.LocationTracker;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.ApproveDTO;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.ProjectLastVisitOrderRequest;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.dalveno.generic.response.ProjectLastVisitOrderResponseData;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.navanaWelding.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import repository.VisitRepository;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import task.TaskCallback;
import task.TaskError;
import task.TaskResult;

import enums.ActionKey;
import enums.ApprovalStatus;
import enums.VisitFor;

import model.SiteFilter;

import engagement.CheckInTask;
import engagement.CheckOutTask;

import visit.LastVisitOrderTask;
import visit.VisitSubmitTask;

import sync.SiteSyncTask;

import checkin.CheckInViewModel;

import storage.CustomerRepository;
import repository.DistributorRepository;

import ui.filter.NavigationTarget;
import ui.filter.SaveMode;
import ui.filter.SharedFilterViewModel;
import ui.filter.SiteListFilterDialog;
import ui.filter.VisitFilterViewModel;

import util.CommonUtil;
import util.DateUtil;
import util.GeoUtils;
import util.PreferenceUtil;
import util.SpinnerUtils;

import entity.OrderItem;
import entity.Visit;

import databinding.SiteListFragmentBinding;

/**
 * A fragment representing a list of Items.
 */
public class SiteListFragment extends Fragment
        implements TaskCallback, SiteListAdapter.SiteListListener {
    /**
     * Set in onCreateView. Nearly every method writes to views through it, so they may only run
     * once the view exists.
     */
    private SiteListFragmentBinding binding;
    /**
     * Scoped to this fragment, while the other two view models are scoped to the activity, so
     * other fragments of the same activity receive the same instances.
     */
    private VisitFilterViewModel viewModel;
    private SharedFilterViewModel sharedViewModel;
    private CheckInViewModel checkInViewModel;
    private FirebaseAnalytics analytics;
    /**
     * Set in onAttach, which the lifecycle runs before onCreate, so LocationTracker.start in
     * onCreate receives a non-null context.
     */
    private Context context;
    /**
     * Becomes true at the end of the first onActivityCreated. While this fragment instance lives,
     * a recreated view does not reset the approval filter or reapply the shared filter.
     */
    private boolean initialized = false;

    private SiteListAdapter siteAdapter;
    /**
     * The latest unfiltered site list. onSitesLoaded replaces null with an empty list, so
     * getFilteredSites and the counters can use it without a null check.
     */
    private List<Visit> sites = new ArrayList<>();
    /**
     * The active chip. Until the user taps a chip, updateFilterViews overwrites this default.
     */
    private SiteListFilter filter = SiteListFilter.NEAR_ME;
    /**
     * True only when the arguments carried a non-empty PROJECT_IDS array. It switches both the
     * visible chips and the filtering rules.
     */
    private boolean hasProjectFilter = false;
    /**
     * Set by any chip tap. From then on updateFilterViews keeps the user's choice instead of
     * picking a default chip.
     */
    private boolean filterChangedByUser = false;
    /**
     * True from a refresh request until the SiteSyncTask result arrives. It blocks a second
     * refresh, and it makes onSitesLoaded only store the data while the local table is being
     * refilled.
     */
    private boolean refreshing = false;

    /**
     * The site whose check-in request is in flight. The CheckInTask result records a local visit
     * for it on success, and the field is cleared on success and on failure.
     */
    private Visit selectedSite;
    /**
     * A site the user tried to check in to before a usable location fix was available. The next
     * accepted fix in onLocationChanged retries the check-in.
     */
    private Visit pendingCheckInSite;
    private Snackbar visitSnackbar;

    /**
     * Shown while SiteSyncTask runs and dismissed in onTaskResult.
     */
    private ProgressDialog progressDialog;

    // Last visit orders are requested one market at a time from this queue.
    private boolean visitQueueBusy = false;

    /**
     * The market id of the request now in flight. The response is saved under this id, which is
     * why only one request runs at a time.
     */
    private Long currentMarketId;
    /**
     * The market ids still to request. ArrayDeque rejects null elements, so the collected ids must
     * not contain null.
     */
    private final Deque<Long> pendingVisitOrders = new ArrayDeque<>();
    /**
     * Set when leaving for VisitAddActivity. onResume saves the schedule for this project if the
     * pending-visit preference has been cleared in the meantime.
     */
    private Long pendingProjectId;

    public SiteListFragment() {
    }

    private void initRecyclerView() {
        setupRecyclerView();
    }

    private void refreshFilterViews() {
        updateFilterViews();
    }

    /**
     * Runs only on the first creation. Page index 2 selects waiting-for-approval and any other
     * index selects approved. A new SiteFilter holding only that status replaces whatever the
     * activity-scoped shared model held before.
     */
    private void setupApprovalFilter() {
        if (!initialized) {
            String status = ApprovalStatus.APPROVED.getName();
            if (viewModel.getPageIndex() == 2) {
                status = ApprovalStatus.WAITING_FOR_APPROVAL.getName();
            }
            SiteFilter siteFilter = new SiteFilter();
            siteFilter.setApprovalStatus(status);
            sharedViewModel.setFilter(siteFilter);
        }
    }

    private void setupFilterClickListeners() {
        binding.chipScheduled.setOnClickListener(this::onScheduledClick);
        binding.chipVisited.setOnClickListener(this::onVisitedClick);
        binding.chipNonVisited.setOnClickListener(this::onNonVisitedClick);
        binding.chipNearMe.setOnClickListener(this::onNearMeClick);
        binding.chipAll.setOnClickListener(this::onAllClick);
    }

    /**
     * All observers are bound to the view lifecycle, so they are removed when the view is
     * destroyed. observeProjectSet reads hasProjectFilter, so readArguments must run first.
     */
    private void observeViewModels() {
        observeSites(viewModel.getResultMediator());
        observeFilterCleared(sharedViewModel.getFilterCleared());
        observeFilterApplied(sharedViewModel.getFilterApplied());
        observeActivities();
        observeCheckIn(checkInViewModel.getCheckInRequest());
        observeProjectSet();
    }

    /**
     * Does nothing until setupRecyclerView has built the adapter. It re-reads the pending visit so
     * the adapter learns whether one exists and for which project, and it updates the radius and
     * permissions. It then shows or hides the remaining-visit snackbar to match.
     */
    private void reloadSites() {
        if (siteAdapter == null) return;
        List<String> preferences = readPendingVisits();
        Long projectId = viewModel.getPendingProjectId(preferences);
        siteAdapter.setConfig(viewModel.isProjectEngagementAllowed(),
                GeoUtils.hasPendingVisit(preferences), projectId, viewModel.getRadius(),
                viewModel.isVisitSummaryAddable(), this);
        updateVisitSnackbar(preferences);
    }

    /**
     * Drops the stored pending visit, then refreshes the adapter config and the snackbar so the
     * site no longer shows as visited in progress.
     */
    private void clearVisitsAndReload() {
        GeoUtils.clearPendingVisits(context);
        reloadSites();
    }

    /**
     * TYPE defaults to 0, which setupApprovalFilter treats as approved. A null PROJECT_IDS leaves
     * project mode off.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            int type = arguments.getInt("TYPE", 0);
            viewModel.setPageIndex(type);
            long[] ids = arguments.getLongArray("PROJECT_IDS");
            viewModel.setProjectIdFilter(ids);
            hasProjectFilter = ids != null && ids.length > 0;
        }
    }

    /**
     * An indefinite snackbar is anchored above the bottom navigation. A new one is made only when
     * none is showing, so repeated reloads do not stack snackbars. When no visit remains, it is
     * dismissed and forgotten.
     */
    private void updateVisitSnackbar(List<String> preferences) {
        if (CommonUtil.hasRemainingVisits(preferences)) {
            if (visitSnackbar == null || !visitSnackbar.isShown()) {
                visitSnackbar = Snackbar.make(binding.getRoot(), R.string.snackbar_visit_remaining, Snackbar.LENGTH_INDEFINITE)
                        .setAnchorView(requireActivity().findViewById(R.id.bottom_nav_view))
                        .setAction(R.string.view, this::onRemainingVisitsClick);
                visitSnackbar.show();
            }
        } else if (visitSnackbar != null) {
            visitSnackbar.dismiss();
            visitSnackbar = null;
        }
    }

    private void observeSites(LiveData<List<Visit>> data) {
        data.observe(getViewLifecycleOwner(), this::onSitesLoaded);
    }

    /**
     * Returns at once while a run is in progress, so a site list that arrives mid-run does not
     * restart the queue. Otherwise it collects project ids, optionally narrowed to the project in
     * the shared filter, and starts sequential requests.
     */
    private void queueLastVisitOrders(List<Visit> sites) {
        if (visitQueueBusy) return;
        List<Long> ids = viewModel.collectProjectIds(sites, getSelectedProjectId());
        if (CommonUtil.isEmpty(ids)) return;

        visitQueueBusy = true;
        pendingVisitOrders.clear();
        pendingVisitOrders.addAll(ids);
        processNextVisitOrder();
    }

    /**
     * Takes the next id. An empty queue ends the run by resetting the busy flag and the current
     * id. Each request gets a fresh GUID, and the next poll is triggered from onTaskResult. With
     * ids [5, 9], for example, 5 is requested and its result saved under 5, then 9 is requested
     * and saved, then the poll returns null and the run ends.
     */
    private void processNextVisitOrder() {
        Long marketId = pendingVisitOrders.poll();
        if (marketId == null) {
            visitQueueBusy = false;
            currentMarketId = null;
            return;
        }

        currentMarketId = marketId;
        ProjectLastVisitOrderRequest request = new ProjectLastVisitOrderRequest();
        request.setGuid(UUID.randomUUID().toString());
        request.setMarketId(marketId);
        new LastVisitOrderTask(context, this).execute(request);
    }

    /**
     * The five select methods differ only in the chip. The filter field is assigned before
     * refreshAdapterList and updateProgress because both read it through getFilteredSites, and the
     * user flag stops updateFilterViews from overriding the choice.
     */
    private void selectScheduledFilter() {
        filterChangedByUser = true;
        filter = SiteListFilter.SCHEDULED;
        binding.chipScheduled.setChecked(true);
        updateFilterChips();
        refreshAdapterList();
        updateProgress();
    }

    private void selectVisitedFilter() {
        filterChangedByUser = true;
        filter = SiteListFilter.VISITED;
        binding.chipVisited.setChecked(true);
        updateFilterChips();
        refreshAdapterList();
        updateProgress();
    }

    private void selectNonVisitedFilter() {
        filterChangedByUser = true;
        filter = SiteListFilter.NON_VISITED;
        binding.chipNonVisited.setChecked(true);
        updateFilterChips();
        refreshAdapterList();
        updateProgress();
    }

    private void selectNearMeFilter() {
        filterChangedByUser = true;
        filter = SiteListFilter.NEAR_ME;
        binding.chipNearMe.setChecked(true);
        updateFilterChips();
        refreshAdapterList();
        updateProgress();
    }

    private void selectAllFilter() {
        filterChangedByUser = true;
        filter = SiteListFilter.ALL;
        binding.chipAll.setChecked(true);
        updateFilterChips();
        refreshAdapterList();
        updateProgress();
    }

    /**
     * Ignores repeated taps while a sync is already running.
     */
    private void onRefreshRequested() {
        if (refreshing) return;
        refreshing = true;
        fetchSitesFromServer();
    }

    /**
     * Uses the child fragment manager, so the dialog belongs to this fragment.
     */
    private void showFilterDialog() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        SiteListFilterDialog.newInstance().show(ft, "filter");
    }

    /**
     * The pending entry's last-visit time is stamped with the same millis that are later passed to
     * submission. In VisitAdd mode the project id is remembered for onResume. Otherwise the
     * location and time are captured when the dialog opens, so the submission uses the values from
     * that moment, not from when the user confirms.
     */
    private void startVisitFlow(Visit visit) {
        List<String> preferences = readPendingVisits();
        long currentMillis = System.currentTimeMillis();
        GeoUtils.updateLastVisitTime(context, preferences, currentMillis);

        // re-fetch preferences after updating last visit time
        List<String> updatedPreferences = readPendingVisits();
        if (viewModel.getNavigationTarget() == NavigationTarget.NAVIGATE_TO_VISIT_ADD) {
            pendingProjectId = visit.getProjectId();
            Intent intent = new Intent(context, VisitAddActivity.class);
            intent.putExtra("VISIT_FOR", VisitFor.VISIT_FOR_PROJECT.getName());
            intent.putExtra("site", visit);
            startActivity(intent);
        } else {
            Double latitude = viewModel.getLatitude();
            Double longitude = viewModel.getLongitude();
            SpinnerUtils.showConfirmDialog(context,
                    R.string.dialog_title_warning,
                    R.string.engagement_add_submit_confirm,
                    (dialog, which) -> onSubmitConfirmed(latitude, longitude, visit, updatedPreferences, currentMillis, dialog, which),
                    null);
        }
    }

    /**
     * A null request means the site or its project id is missing, and then nothing is sent.
     * selectedSite is set before sending so the result handler can find it.
     */
    private void checkInSite(Visit visit) {
        EngagementCheckInRequestDto requestDto = buildCheckInRequest(visit);
        if (requestDto == null) return;
        selectedSite = visit;
        sendCheckIn(requestDto);
    }

    /**
     * When a check-in image is required, the user goes to the check-in screen. Any request that
     * later appears in CheckInViewModel is sent by onCheckInRequested.
     */
    private void checkInOrStartVisit(Visit site) {
        if (viewModel.isCheckInImageRequired()) {
            openCheckInScreen(site);
        } else {
            checkInSite(site);
        }
    }

    /**
     * Records the pending visit locally with the current time, location and a new GUID.
     * reloadSites then makes the adapter and the snackbar reflect it.
     */
    private void addVisitForSite(Visit site) {
        long time = System.currentTimeMillis();
        String guid = UUID.randomUUID().toString();
        GeoUtils.saveVisitLocally(context, site.getProjectId(), time,
                viewModel.getLongitude(), viewModel.getLatitude(), guid, null);
        reloadSites();
    }

    /**
     * Returns null when the site or its project id is missing, and both callers stop on null. The
     * coordinates come from the view model as they stand.
     */
    private EngagementCheckInRequestDto buildCheckInRequest(Visit site) {
        if (site == null || site.getProjectId() == null) return null;
        EngagementCheckInRequestDto requestDto = new EngagementCheckInRequestDto();
        requestDto.setGuid(UUID.randomUUID().toString());
        requestDto.setProjectId(site.getProjectId());
        requestDto.setLatitude(viewModel.getLatitude());
        requestDto.setLongitude(viewModel.getLongitude());
        return requestDto;
    }

    /**
     * Styles exactly one chip as active: the one matching the filter field.
     */
    private void updateFilterChips() {
        styleFilterChip(binding.chipScheduled, filter == SiteListFilter.SCHEDULED);
        styleFilterChip(binding.chipVisited, filter == SiteListFilter.VISITED);
        styleFilterChip(binding.chipNonVisited, filter == SiteListFilter.NON_VISITED);
        styleFilterChip(binding.chipNearMe, filter == SiteListFilter.NEAR_ME);
        styleFilterChip(binding.chipAll, filter == SiteListFilter.ALL);
    }

    private void styleFilterChip(Chip chip, boolean active) {
        int textColorRes = active ? R.color.colorWhite : R.color.colorBlack;
        int bgRes = active ? R.color.colorPrimary : R.color.colorToolbarBackground;
        chip.setTextColor(ContextCompat.getColor(context, textColorRes));
        chip.setChipBackgroundColorResource(bgRes);
    }

    /**
     * Replaces the adapter's source with the list for the current chip. Before the adapter exists
     * it does nothing.
     */
    private void refreshAdapterList() {
        if (siteAdapter == null) return;
        siteAdapter.setSourceSites(getFilteredSites());
    }

    private void observeCheckIn(LiveData<EngagementCheckInRequestDto> data) {
        data.observe(getViewLifecycleOwner(), this::onCheckInRequested);
    }

    private void observeFilterCleared(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onFilterClearedChanged);
    }

    private void observeFilterApplied(LiveData<Boolean> data) {
        data.observe(getViewLifecycleOwner(), this::onFilterAppliedChanged);
    }

    /**
     * When the view model gives no items LiveData, the radius is never updated from activities.
     */
    private void observeActivities() {
        LiveData<List<OrderItem>> data = viewModel.getItems();
        if (data != null) {
            data.observe(getViewLifecycleOwner(), this::onActivitiesChanged);
        }
    }

    /**
     * In project mode the ids come from the arguments instead, so the work-schedule set is not
     * observed.
     */
    private void observeProjectSet() {
        if (hasProjectFilter) return;
        viewModel.getWorkScheduleProjectIds().observe(getViewLifecycleOwner(), this::onProjectSetChanged);
    }

    /**
     * While refreshing, the data is only stored. The sync result calls this method again with the
     * stored list, so the UI updates once after the sync finishes.
     */
    private void onSitesLoaded(List<Visit> data) {
        sites = data != null ? data : new ArrayList<>();
        if (refreshing) return;
        refreshAdapterList();
        updateProgress();
        updateFilterCounts();
        queueLastVisitOrders(data);
    }

    /**
     * The request is reset to null after sending. LiveData redelivers its last value to a new
     * observer, so without the reset a recreated view would send the same check-in again.
     */
    private void onCheckInRequested(EngagementCheckInRequestDto dto) {
        if (dto != null) {
            sendCheckIn(dto);
            checkInViewModel.setCheckInRequest(null);
        }
    }

    /**
     * The flag is reset after applying, so the event fires once. The resulting false emission
     * reaches this observer and is ignored.
     */
    private void onFilterClearedChanged(Boolean active) {
        if (active) {
            viewModel.applyFilter(sharedViewModel.getFilter());
            sharedViewModel.setFilterCleared(false);
        }
    }

    /**
     * Same one-shot flag pattern as the cleared event.
     */
    private void onFilterAppliedChanged(Boolean active) {
        if (active) {
            viewModel.applyFilter(sharedViewModel.getFilter());
            sharedViewModel.setFilterApplied(false);
        }
    }

    private void onProjectSetChanged(Set<Long> ids) {
        viewModel.setProjectIdSet(ids);
        updateFilterViews();
    }

    private void onActivitiesChanged(List<OrderItem> activities) {
        // The radius is taken from the activities before reloading, so the adapter receives the
        // new radius.
        viewModel.setRadius(GeoUtils.parseRadius(activities));
        reloadSites();
    }

    /**
     * Project mode hides Scheduled and shows Visited and Not Visited. General mode shows Scheduled
     * only when work-schedule ids exist. Until the user picks a chip, the default is Scheduled in
     * general mode with ids and Near Me otherwise. For example, general mode with a non-empty
     * schedule selects Scheduled, while project mode always defaults to Near Me.
     */
    private void updateFilterViews() {
        boolean hasWorkScheduleIds = viewModel.hasProjectIdFilter();
        if (hasProjectFilter) {
            binding.chipScheduled.setVisibility(View.GONE);
            binding.chipNearMe.setVisibility(View.VISIBLE);
            binding.chipVisited.setVisibility(View.VISIBLE);
            binding.chipNonVisited.setVisibility(View.VISIBLE);
            binding.chipAll.setVisibility(View.VISIBLE);
            binding.layoutGeneralMode.setVisibility(View.GONE);
        } else {
            binding.chipScheduled.setText(R.string.customer_filter_today);
            binding.chipScheduled.setVisibility(hasWorkScheduleIds ? View.VISIBLE : View.GONE);
            binding.chipVisited.setVisibility(View.GONE);
            binding.chipNonVisited.setVisibility(View.GONE);
            binding.chipNearMe.setVisibility(View.VISIBLE);
            binding.chipAll.setVisibility(View.VISIBLE);
            binding.layoutGeneralMode.setVisibility(View.VISIBLE);
        }

        if (!filterChangedByUser) {
            if (!hasProjectFilter && hasWorkScheduleIds) {
                filter = SiteListFilter.SCHEDULED;
                binding.chipScheduled.setChecked(true);
            } else {
                filter = SiteListFilter.NEAR_ME;
                binding.chipNearMe.setChecked(true);
            }
        }

        updateFilterChips();
        updateFilterCounts();
        refreshAdapterList();
        updateProgress();
    }

    /**
     * The counts only matter in project mode, where their chips are visible. The non-visited count
     * is the remainder: 10 sites with 4 matching give 4 and 6.
     */
    private void updateFilterCounts() {
        if (!hasProjectFilter) return;
        List<Visit> allSites = viewModel.filterByProjectIds(sites);
        int total = allSites != null ? allSites.size() : 0;
        int visited = viewModel.countMatching(allSites);
        int nonVisited = total - visited;
        binding.chipVisited.setText(getString(R.string.site_filter_visited_count, visited));
        binding.chipNonVisited.setText(getString(R.string.site_filter_not_visited_count, nonVisited));
    }

    /**
     * The max is kept at least 1 and the progress clamped to it, so an empty list gives max 1,
     * progress 0 and the text "0/0". The visited count is drawn green and bold, and "/total" is
     * drawn black.
     */
    private void updateProgress() {
        List<Visit> filtered = getFilteredSites();
        int total = filtered != null ? filtered.size() : 0;
        int visited = viewModel.countMatching(filtered);
        binding.progressBar.setMax(Math.max(total, 1));
        binding.progressBar.setProgress(Math.min(visited, Math.max(total, 1)));
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(String.valueOf(visited));
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGreen)), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = sb.length();
        sb.append("/").append(String.valueOf(total));
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorBlack)), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvProgress.setText(sb);
    }

    // ------------------------------------------------------------------
    // Filtering & sorting
    // ------------------------------------------------------------------

    /**
     * Returns {@link #sites} filtered and sorted according to the currently
     * active chip.
     */
    private List<Visit> getFilteredSites() {
        // In project mode the list is first narrowed to the argument ids. Near Me, and Scheduled
        // (which is hidden here), fall to the distance sort.
        if (hasProjectFilter) {
            List<Visit> base = viewModel.filterByProjectIds(sites);
            switch (filter) {
                case VISITED:
                    return viewModel.filterByMode(base, true);
                case NON_VISITED:
                    return viewModel.filterByMode(base, false);
                case ALL:
                    return viewModel.sortByName(base);
                default:
                    return viewModel.sortByDistance(base);
            }
        }

        // In general mode Scheduled narrows to the work-schedule ids without sorting. Visited and
        // Not Visited, which are hidden here, fall to the distance sort.
        switch (filter) {
            case ALL:
                return viewModel.sortByName(sites);
            case SCHEDULED:
                return viewModel.filterByProjectIds(sites);
            default:
                return viewModel.sortByDistance(sites);
        }
    }

    private void onLocationChanged(Location location) {
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();

        // A fix whose latitude or longitude fails CommonUtil.isNonZero is dropped, so no state
        // changes.
        if (!CommonUtil.isNonZero(latitude, 0d) || !CommonUtil.isNonZero(longitude, 0d)) return;

        viewModel.setLatitude(latitude);
        viewModel.setLongitude(longitude);
        binding.layoutLocationMissing.setVisibility(View.GONE);

        if (siteAdapter != null) siteAdapter.setLocation(latitude, longitude);

        // Only the Near Me order depends on position, so the other chips are not recomputed.
        if (filter == SiteListFilter.NEAR_ME) {
            refreshAdapterList();
        }

        // The field is cleared before retrying, so only the first accepted fix retries the
        // check-in.
        if (pendingCheckInSite != null) {
            Visit site = pendingCheckInSite;
            pendingCheckInSite = null;
            checkLocationAndCheckIn(site);
        }
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private boolean hasLocationPermission() {
        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fine == PackageManager.PERMISSION_GRANTED
                || coarse == PackageManager.PERMISSION_GRANTED;
    }

    // ------------------------------------------------------------------
    // Site list from server
    // ------------------------------------------------------------------

    private void fetchSitesFromServer() {
        // An indeterminate, non-cancelable dialog stays up until the sync result dismisses it.
        progressDialog = ProgressDialog.show(context, "", getString(R.string.progress_dialog_message), true, false);
        AppDatabase db = DalveNoApplication.getInstance().getDatabase();
        // The local visit table is emptied before the sync refills it. Any interim emission is
        // only stored because refreshing is already true.
        VisitRepository.getInstance(db).clearVisits();
        new SiteSyncTask(context, this).execute(db);
    }

    private void sendCheckIn(EngagementCheckInRequestDto requestDto) {
        new CheckInTask(context, this).execute(requestDto);
    }

    /**
     * The radius toast shows the radius truncated to an int, for example 150.7 becomes 150, and 0
     * when no radius is set.
     */
    private void checkLocationAndCheckIn(Visit site) {
        if (!viewModel.hasLocationFilter()) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return;
        }

        if (viewModel.isWithinRadius(site)) {
            checkInOrStartVisit(site);
        } else {
            Double radius = viewModel.getRadius();
            int maxDistance = radius != null ? radius.intValue() : 0;
            SpinnerUtils.showToast(context,
                    context.getResources().getString(R.string.max_allowed_distance_validation, maxDistance));
        }
    }

    // ------------------------------------------------------------------
    // Check-out
    // ------------------------------------------------------------------

    private void sendCheckOut(Double latitude, Double longitude) {
        // A missing or zero engagement id means no check-in is stored, so an error is shown and no
        // request is sent.
        Long engagementId = EngagementPreferences.getEngagementId(context);
        if (engagementId == null || engagementId == 0L) {
            SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, R.string.engagement_check_out_invalid_id);
        } else {
            EngagementCheckOutRequestDto requestDto = new EngagementCheckOutRequestDto();
            requestDto.setGuid(UUID.randomUUID().toString());
            requestDto.setEngagementId(engagementId);
            requestDto.setLatitude(latitude);
            requestDto.setLongitude(longitude);
            new CheckOutTask(context, this).execute(requestDto);
        }
    }

    /**
     * In local-save mode the engagement is stored with the submit time and the pending visit is
     * cleared synchronously. Otherwise it is sent with age 0 and the project visit type, and the
     * callback captures the site so its schedule can be saved on success.
     */
    private void submitVisit(Visit site, List<String> preferences,
                             Double latitude, Double longitude, long submitTimeMillis) {
        EngagementDTO engagementDTO = GeoUtils.buildEngagement(context, site, preferences, latitude, longitude);
        if (viewModel.getSaveMode() == SaveMode.SAVE_LOCAL_AND_SCHEDULE_WORKER) {
            GeoUtils.saveEngagementLocally(context, engagementDTO, submitTimeMillis);
            GeoUtils.clearPendingVisits(context);
            SpinnerUtils.showToast(context, R.string.submit_successful);
            viewModel.saveSchedule(site.getProjectId());
            reloadSites();
        } else {
            engagementDTO.setAgeBeforeRequest(0L);
            engagementDTO.setVisitFor(VisitFor.VISIT_FOR_PROJECT.getName());
            new VisitSubmitTask(context, result -> onVisitSubmitResult(site, result))
                    .execute(engagementDTO);
        }
    }

    // ------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------

    private void openCheckInScreen(Visit site) {
        // selectedSite is set so that when the check-in screen's request returns through
        // CheckInViewModel and CheckInTask, the success path records the visit for this site.
        EngagementCheckInRequestDto requestDto = buildCheckInRequest(site);
        if (requestDto == null) return;
        selectedSite = site;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ENGAGEMENT_CHECK_IN_REQUEST", requestDto);
        Navigation.findNavController(binding.getRoot())
                .navigate(R.id.dest_engagement_check_in, bundle);
    }

    // ------------------------------------------------------------------
    // Utilities
    // ------------------------------------------------------------------

    /**
     * Reads the pending engagement entries stored in preferences.
     */
    private List<String> readPendingVisits() {
        // Returns null when the preference is absent. Otherwise it splits on commas into a
        // fixed-size list, so callers must not add to or remove from it.
        String joined = PreferenceUtil.getString(context, "PREF_ENGAGEMENT", null);
        return joined == null ? null : Arrays.asList(joined.split(","));
    }

    /**
     * Returns the project ID currently selected in the shared filter, if any.
     */
    private Long getSelectedProjectId() {
        // The local shadows the filter field.
        SiteFilter filter = sharedViewModel.getFilter();
        if (filter != null && filter.getProject() != null) {
            return filter.getProject().getId();
        }
        return null;
    }

    /**
     * Needs at least two entries: a visit type, then a numeric entity id. Fewer entries or a
     * non-numeric id return silently. For example, an id entry of "42" opens the record with id
     * 42. A type matching none of the three branches does nothing.
     */
    private void openSiteDetails() {
        List<String> pendingVisits = readPendingVisits();
        if (CommonUtil.isEmpty(pendingVisits)) return;
        if (pendingVisits.size() < 2) return;
        String type = pendingVisits.get(0);
        Long entityId;
        try {
            entityId = Long.valueOf(pendingVisits.get(1));
        } catch (NumberFormatException ignored) {
            return;
        }

        if (CommonUtil.isEqual(type, VisitFor.VISIT_FOR_CUSTOMER.getName())) {
            CustomerRepository repository = new CustomerRepository(getContext());
            ApproveDTO customerDTO = repository.findById(entityId);
            if (customerDTO == null) return;
            Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);
            intent.putExtra("CUSTOMER_DETAILS_KEY", customerDTO);
            startActivity(intent);
        } else if (CommonUtil.isEqual(type, VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
            DistributorRepository repository = new DistributorRepository(getContext());
            ApproveDTO distributorDTO = repository.findById(entityId);
            if (distributorDTO == null) return;
            Intent intent = new Intent(getContext(), DistributorDetailsActivity.class);
            intent.putExtra("DISTRIBUTOR_DETAILS_KEY", distributorDTO);
            startActivity(intent);
        } else if (CommonUtil.isEqual(type, VisitFor.VISIT_FOR_PROJECT.getName())) {
            Bundle bundle = new Bundle();
            bundle.putLong("site_id", entityId);
            // Navigates through the activity's nav host view rather than this fragment's root.
            NavController nav = Navigation.findNavController(requireActivity().findViewById(R.id.my_nav_host_fragment));
            nav.navigate(R.id.dest_site_details, bundle);
        }
    }

    private void openAddSite() {
        Navigation.findNavController(binding.getRoot())
                .navigate(R.id.dest_site_manage);
    }

    // ------------------------------------------------------------------
    // UI Setup
    // ------------------------------------------------------------------

    private void setupRecyclerView() {
        // A vertical list with dividers. The stored location is passed to the adapter only when
        // valid, so distances are not computed from an invalid position.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        binding.rvSites.setLayoutManager(layoutManager);
        binding.rvSites.addItemDecoration(dividerItemDecoration);
        siteAdapter = new SiteListAdapter(context);

        Double latitude = viewModel.getLatitude();
        Double longitude = viewModel.getLongitude();
        if (!CommonUtil.isInvalidLocation(latitude, longitude)) {
            siteAdapter.setLocation(latitude, longitude);
        }
        binding.rvSites.setAdapter(siteAdapter);
    }

    private void styleSearchView(SearchView searchView) {
        // Looks up the views by AppCompat's SearchView ids to recolor the icons and the text for a
        // light toolbar.
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_search_black));
        EditText searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchText.setHintTextColor(
                ContextCompat.getColor(context, R.color.colorBlack));
        searchText.setTextColor(
                ContextCompat.getColor(context, R.color.colorBlack));
        ImageView closeIcon = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeIcon.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_close_black));
    }

    // ------------------------------------------------------------------
    // Listener callbacks
    // ------------------------------------------------------------------

    @Override
    public void onVisit(Visit visit) {
        // With no location there is only a toast. Outside the radius the user is offered
        // discarding the pending visit instead of submitting. Only within the radius does the
        // submission flow start.
        if (visit == null) return;
        if (!viewModel.hasLocationFilter()) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return;
        }

        if (!viewModel.isWithinRadius(visit)) {
            SpinnerUtils.showConfirmDialog(context,
                    R.string.dialog_title_warning,
                    R.string.visit_discard_confirm,
                    this::onDiscardConfirmed,
                    null);
            return;
        }
        startVisitFlow(visit);
    }

    @Override
    public void onEdit(Visit site) {
        if (site == null) return;
        // Within the radius the check-in goes ahead. With permission but no suitable fix or out of
        // range, the site is parked for the next accepted fix, which retries through
        // checkLocationAndCheckIn and shows the distance toast if still out of range.
        if (viewModel.hasLocationFilter() && viewModel.isWithinRadius(site)) {
            checkInOrStartVisit(site);
        } else if (hasLocationPermission()) {
            pendingCheckInSite = site;
        } else {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracking starts here and stops in onDestroy. The observer is bound to the fragment's
        // lifecycle, not the view's.
        LocationTracker.start(context);
        LocationTracker.getLocationLiveData()
                .observe(this, this::onLocationChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationTracker.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws if the host activity has no support action bar.
        binding = DataBindingUtil.inflate(inflater, R.layout.site_list_fragment, container, false);
        binding.setLifecycleOwner(this);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(context);

        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters. The view models come first, and readArguments sets hasProjectFilter
        // before the filter views and observers read it. updateLocation runs before
        // initRecyclerView so the new adapter receives the stored location, and the adapter is
        // built before the observers so their callbacks find it.
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(VisitFilterViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedFilterViewModel.class);
        checkInViewModel = new ViewModelProvider(requireActivity()).get(CheckInViewModel.class);
        binding.setViewModel(viewModel);
        readArguments();
        setupApprovalFilter();
        setupFilterClickListeners();
        refreshFilterViews();
        updateLocation();
        initRecyclerView();
        viewModel.loadActivities();
        observeViewModels();

        // The shared filter is applied only on the first creation.
        if (!initialized) {
            viewModel.applyFilter(sharedViewModel.getFilter());
        }
        initialized = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.project_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (siteAdapter != null) {
                    siteAdapter.getFilter().filter(query);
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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                openAddSite();
                return true;
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case R.id.iv_refresh:
                onRefreshRequested();
                return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides Add for users without the create-project permission.
        if (!ActionPermissions.hasPermission(context, ActionKey.CREATE_PROJECT)) {
            MenuItem addProjectMenuItem = menu.findItem(R.id.action_add);
            if (addProjectMenuItem != null) {
                addProjectMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from VisitAddActivity sets pendingProjectId. If the pending visit was
        // cleared there, the schedule is saved. The id is reset either way, so this happens at
        // most once.
        if (pendingProjectId != null && readPendingVisits() == null) {
            viewModel.saveSchedule(pendingProjectId);
        }
        pendingProjectId = null;
        reloadSites();
        ((HomeActivity) requireActivity()).showBottomNavigation();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, SiteListFragment.class.getSimpleName());
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public void onTaskResult(TaskResult taskResult) {
        if (taskResult == null) return;
        // refreshing is reset before calling onSitesLoaded so the call is not skipped, and the
        // stored list is reused.
        if (CommonUtil.isEqual(taskResult.getAction(), SiteSyncTask.ACTION)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            refreshing = false;
            onSitesLoaded(sites);
        } else if (CommonUtil.isEqual(taskResult.getAction(), LastVisitOrderTask.ACTION)) {
            // Only successful response data is saved, under today's date and the in-flight market
            // id. The queue then advances whether or not the request failed, so an error does not
            // stall the run.
            if (!(taskResult.getResult() instanceof TaskError) && taskResult.getResult() instanceof ProjectLastVisitOrderResponseData) {
                ProjectLastVisitOrderResponseData responseData = (ProjectLastVisitOrderResponseData) taskResult.getResult();
                String todayString = DateUtil.getToday();
                AppDatabase db = DalveNoApplication.getInstance().getDatabase();
                VisitRepository.getInstance(db)
                        .saveVisitOrder(currentMarketId, todayString, responseData.getContent());
            }
            processNextVisitOrder();
        } else if (CommonUtil.isEqual(taskResult.getAction(), CheckInTask.ACTION)) {
            try {
                Long id = null;
                if (!(taskResult.getResult() instanceof TaskError) && taskResult.getResult() instanceof BaseMicroServiceAddResponse) {
                    BaseMicroServiceAddResponse response = (BaseMicroServiceAddResponse) taskResult.getResult();
                    if (response.getData() != null) {
                        id = response.getData().getId();
                    }
                }
                // A non-null, non-zero id counts as success. The engagement id is stored and a
                // local visit is recorded for the site. Any other outcome clears the site and
                // shows an error.
                if (id != null && id != 0) {
                    EngagementPreferences.saveEngagementId(context, id);
                    if (selectedSite != null) {
                        addVisitForSite(selectedSite);
                        selectedSite = null;
                    }
                } else {
                    selectedSite = null;
                    SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, R.string.engagement_check_in_failed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (CommonUtil.isEqual(taskResult.getAction(), CheckOutTask.ACTION)) {
            try {
                if (taskResult.getResult() instanceof TaskError) {
                    // Throwing skips the success path, so an error result leaves the pending
                    // visits and the engagement id in place, and its message is shown.
                    throw new Exception(((TaskError) taskResult.getResult()).getMessage());
                }
                // The pending project id must be read before the pending visits are cleared,
                // because clearing removes it.
                Long lastId = GeoUtils.getPendingProjectId(readPendingVisits());
                GeoUtils.clearPendingVisits(context);
                EngagementPreferences.clearEngagementId(context);
                SpinnerUtils.showToast(context, R.string.submit_successful);
                if (lastId != null) {
                    viewModel.saveSchedule(lastId);
                }
                reloadSites();
            } catch (Exception e) {
                e.printStackTrace();
                SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, e.getMessage(), null);
            }
        }
    }

    /**
     * Scheduled is visible only in general mode, and Visited and Not Visited only in project mode.
     */
    private enum SiteListFilter {SCHEDULED, VISITED, NON_VISITED, NEAR_ME, ALL}

    // ------------------------------------------------------------------
    // Click listeners
    // ------------------------------------------------------------------

    private void onRemainingVisitsClick(View v) {
        openSiteDetails();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // Clears the pending visit whichever button index the dialog reports.
        clearVisitsAndReload();
    }

    private void onSubmitConfirmed(Double latitude, Double longitude, Visit site,
                                     List<String> preferences, long submitTimeMillis, DialogInterface dialog, int which) {
        // When engagement creation is allowed, the visit is closed by checking out the stored
        // engagement, and the site and preferences go unused. Otherwise the visit is submitted as
        // an engagement.
        if (viewModel.isEngagementCreateAllowed()) {
            sendCheckOut(latitude, longitude);
        } else {
            submitVisit(site, preferences, latitude, longitude, submitTimeMillis);
        }
    }

    private void onScheduledClick(View v) {
        selectScheduledFilter();
    }

    private void onVisitedClick(View v) {
        selectVisitedFilter();
    }

    private void onNonVisitedClick(View v) {
        selectNonVisitedFilter();
    }

    private void onNearMeClick(View v) {
        selectNearMeFilter();
    }

    private void onAllClick(View v) {
        selectAllFilter();
    }

    private void onVisitSubmitResult(Visit site, TaskResult result) {
        // An error result leaves the pending visit and the list unchanged and shows no message.
        if (result != null && CommonUtil.isEqual(result.getAction(), VisitSubmitTask.ACTION)
                && !(result.getResult() instanceof TaskError)) {
            GeoUtils.clearPendingVisits(context);
            SpinnerUtils.showToast(context, R.string.submit_successful);
            viewModel.saveSchedule(site.getProjectId());
            reloadSites();
        }
    }

    // ------------------------------------------------------------------
    // Location
    // ------------------------------------------------------------------

    private void updateLocation() {
        // Uses the tracker's last known position at creation, so the list can sort by distance
        // before the first live fix. The location-missing banner is hidden only when that position
        // is valid.
        Double latitude = LocationTracker.getLatitude();
        Double longitude = LocationTracker.getLongitude();
        if (!CommonUtil.isInvalidLocation(latitude, longitude)) {
            viewModel.setLatitude(latitude);
            viewModel.setLongitude(longitude);
            if (siteAdapter != null) {
                siteAdapter.setLocation(latitude, longitude);
            }
            binding.layoutLocationMissing.setVisibility(View.GONE);
        }
    }
}
