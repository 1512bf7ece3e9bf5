/*
 * Shows one project site, keeps the device's current position up to date, and runs a check-in,
 * submit and check-out cycle for an engagement at that site. Location updates from the fused
 * provider go into the site view model and refresh the distance label. The same coordinates are
 * checked against the site position before check-in or submit. The running engagement lives in a
 * comma-joined preference, PREF_ENGAGEMENT: check-in success writes it, submit rewrites it with a
 * check-out time, and server success, offline save or discard removes it, with most screen state
 * rebuilt from it. Network tasks report back through onResponse, which dispatches on each task's
 * tag, and the finished engagement is either sent at once or stored as a draft for a periodic
 * WorkManager job.
 */
package com.dalveno.generic.ui.project;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import helper.EngagementPreferences;
import helper.LinkUtils;
import helper.ProductMenuBuilder;
import helper.SyncUtils;
import helper.UserHelper;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ApproveDTO;
import com.dalveno.generic.dto.Engagement.EngagementCheckInRequestDto;
import com.dalveno.generic.dto.Engagement.EngagementCheckOutRequestDto;
import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.generic.dto.LocationDTO;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.dto.ProjectValueDTO;
import com.dalveno.generic.response.BaseMicroServiceAddResponse;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.customer.CustomerDetailsActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.visit.VisitAddActivity;
import com.dalveno.generic.workmanager.VisitWorker;
import com.dalveno.navanaWelding.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import network.ApiError;
import network.ApiResponse;
import network.ResponseListener;

import enums.SiteStatus;
import enums.VisitFor;

import visit.SubmitEngagementTask;
import repository.VisitRepository;
import tasks.ApprovalTask;
import tasks.ProjectFetchTask;
import model.MenuItem2;
import engagement.CheckInTask;
import engagement.CheckOutTask;
import checkin.CheckInViewModel;
import offline.OfflineEngagement;
import storage.CustomerRepository;
import repository.DistributorRepository;
import storage.OfflineStore;
import entity.Visit;
import ui.filter.NavigationTarget;
import shared.ProductAdapter;
import ui.filter.SaveMode;
import ui.filter.SharedViewModel;
import util.CommonUtil;
import util.DateUtil;
import util.EngagementUtil;
import util.PreferenceUtil;
import util.SpinnerUtils;
import entity.OrderItem;
import mapper.ProjectMapper;
import databinding.SiteDetailsFragmentBinding;

/**
 * Registers itself both as the Google API connection listener and as the response listener for
 * every task it starts, so all task results come back to onResponse.
 */
public class SiteDetailsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResponseListener {
    private FirebaseAnalytics firebaseAnalytics;
    private ProjectViewModel siteViewModel;
    private SiteDetailsFragmentBinding binding;

    private Context context;
    /**
     * Reported as the screen class in the screen-view analytics event on each resume.
     */
    private final String tag = "SiteDetailsFragment";
    // fused location
    private LocationRequest locationRequest;
    /**
     * Built in setupLocationClient only when a context is attached; once it connects, onConnected
     * starts the location updates.
     */
    private GoogleApiClient googleApiClient;
    // site
    private Long siteId;
    // approval
    private SharedViewModel approvalViewModel;
    /**
     * Activity-scoped and shared, so a check-in request that another screen of the same activity
     * places in it is picked up by observeCheckIn and sent from here.
     */
    private CheckInViewModel checkInViewModel;
    /**
     * Holds the last indefinite snackbar shown; onDestroyView dismisses it only while a pending
     * engagement preference exists.
     */
    private Snackbar snackbar;
    /**
     * Check-in coordinates come from the view model on check-in success, or from preference fields
     * 3 (longitude) and 4 (latitude) on restore; they become the check-in location of the
     * submitted engagement.
     */
    private double checkInLongitude;
    private double checkInLatitude;
    /**
     * Captured only in completeCheckOut, just before the engagement is built.
     */
    private double checkOutLongitude;
    private double checkOutLatitude;
    // fused location provider
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept so onDestroyView can unregister exactly the callback that onConnected registered.
     */
    private LocationCallback locationCallback;

    public SiteDetailsFragment() {
        // Required public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored here because location setup, preferences and dialogs all use it later; it is set
        // before onCreateView reads it for analytics.
        this.context = context;
    }

    // region LifeCycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.site_details_fragment_v2, container, false);
        binding.setLifecycleOwner(this);

        // Needed for onCreateOptionsMenu to be called, which adds the refresh action.
        setHasOptionsMenu(true);

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset first so a missing argument leaves it null; a present key that holds no long falls
        // back to 0.
        siteId = null;
        // get site
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("site_id")) {
            siteId = bundle.getLong("site_id", 0L);
        }

        // The site view model is keyed by siteId through its factory and must exist before
        // setupLocationClient, because location callbacks write into it.
        ProjectViewModel.ProjectViewModelFactory viewModelFactory = new ProjectViewModel.ProjectViewModelFactory(requireActivity().getApplication(), siteId);
        siteViewModel = new ViewModelProvider(this, viewModelFactory).get(ProjectViewModel.class);
        binding.setViewModel(siteViewModel);

        setupLocationClient();

        // Both shared view models are scoped to the activity, so refresh and check-in requests
        // posted elsewhere in the activity reach this fragment.
        approvalViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        checkInViewModel = new ViewModelProvider(requireActivity()).get(CheckInViewModel.class);

        siteViewModel.loadActivities();
        siteViewModel.postSaveResult(false);

        bindClickListeners();
        restoreCheckInState();
        // Observers are attached last; onSiteChanged reruns restoreCheckInState whenever a site
        // value arrives.
        observeViewModels();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates start if either fine or coarse permission is granted; with neither, nothing ever
        // updates the view model position and the client stays null for onDestroyView.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    // Every location in the batch is applied in order, so the last usable one
                    // wins; a location whose latitude or longitude fails CommonUtil.isNonZero
                    // against 0.0 is skipped.
                    for (Location location : locationResult.getLocations()) {
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            if (CommonUtil.isNonZero(latitude, 0.0) && CommonUtil.isNonZero(longitude, 0.0)) {
                                Log.d("SiteEngagement -", "lat: " + latitude + ", lng: " + longitude);
                                siteViewModel.setLatitude(latitude);
                                siteViewModel.setLongitude(longitude);
                                // Recomputed on each accepted location so the out-of-range label
                                // follows the user.
                                updateDistanceView();
                            }
                        }
                    }
                }
            };

            // Uses the request prepared in setupLocationClient: high accuracy, about every 10
            // seconds.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Not Used
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Not Used
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.site_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Refresh re-fetches the project; any other item returns false and is left for the
        // activity to handle.
        if (item.getItemId() == R.id.action_refresh) {
            refreshData();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters updates and disconnects so callbacks stop once the view is gone; the next
        // onActivityCreated builds a new client.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        // The snackbar is dismissed only while a pending engagement exists, since both snackbar
        // kinds are shown only then.
        if (CommonUtil.isNotEmpty(getPendingEngagementParts()) && snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onResponse(ApiResponse result) {
        // Results are routed by task tag. Within each branch an ApiError is turned into an
        // exception; a failed fetch or approval is only logged, and a failed submit or check-out
        // shows its message.
        if (result == null) return;

        if (CommonUtil.isEqual(result.getTag(), ProjectFetchTask.TAG)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                } else if (result.getData() instanceof ProjectDTO) {
                    ProjectDTO data = (ProjectDTO) result.getData();
                    // The fetched project is stored through the repository; this branch does not
                    // touch the view directly.
                    VisitRepository.getInstance(((DalveNoApplication) requireActivity().getApplication()).getDatabase())
                            .saveProject(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (CommonUtil.isEqual(result.getTag(), ApprovalTask.TAG)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception();
                } else {
                    // Reloads the site so the status shown reflects the approval.
                    refreshProject();

                    // The result is a Boolean: true picks the approve message, false the reject
                    // message, and null the generic success message.
                    Boolean approve = (Boolean) result.getData();

                    SpinnerUtils.showSuccessSnackbar(context,
                            binding.getRoot(),
                            R.string.dialog_title_success,
                            CommonUtil.isTrue(approve)
                                    ? R.string.approve_successful
                                    : CommonUtil.isFalse(approve)
                                    ? R.string.reject_successful
                                    : R.string.operation_successful);

                    // trigger list refresh
                    approvalViewModel.setRefreshRequested(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (CommonUtil.isEqual(result.getTag(), SubmitEngagementTask.TAG)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception(((ApiError) result.getData()).getMessage());
                } else {
                    // The engagement ends locally: preference, timer, layouts and snackbar.
                    clearPendingEngagement();

                    SpinnerUtils.showSuccessSnackbar(context, binding.getRoot(), R.string.dialog_title_success, R.string.submit_successful);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, ex.getMessage(), null);
            }
        } else if (CommonUtil.isEqual(result.getTag(), CheckInTask.TAG)) {
            try {
                // The engagement id is taken from the add response's data. An ApiError, another
                // result type, missing data, or an id of 0 all end in the error dialog with
                // nothing saved.
                Long engagementId = null;

                if (!(result.getData() instanceof ApiError)) {
                    if (result.getData() instanceof BaseMicroServiceAddResponse) {
                        BaseMicroServiceAddResponse response = (BaseMicroServiceAddResponse) result.getData();

                        if (response.getData() != null) {
                            engagementId = response.getData().getId();
                        }
                    }
                }

                if (engagementId == null || engagementId == 0L) {
                    SpinnerUtils.showErrorDialog(context,
                            R.string.dialog_title_error,
                            R.string.engagement_check_in_failed);
                    return;
                }

                // The server id must be saved before onCheckInSuccess, because checkOutEngagement
                // later reads it back and refuses to continue without it.
                EngagementPreferences.saveEngagementId(context, engagementId);
                onCheckInSuccess();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (CommonUtil.isEqual(result.getTag(), CheckOutTask.TAG)) {
            try {
                if (result.getData() instanceof ApiError) {
                    throw new Exception(((ApiError) result.getData()).getMessage());
                } else {
                    // Both the pending preference and the stored engagement id are cleared, so a
                    // later check-out attempt would report an invalid id.
                    clearPendingEngagement();
                    EngagementPreferences.clearEngagementId(context);

                    SpinnerUtils.showSuccessSnackbar(context, binding.getRoot(), R.string.dialog_title_success, R.string.submit_successful);               }
            } catch (Exception ex) {
                ex.printStackTrace();
                SpinnerUtils.showErrorDialog(context, R.string.dialog_title_error, ex.getMessage(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending engagement for this site that already carries a check-out time offers the
        // submit snackbar; otherwise the check-in UI is rebuilt from the preference.
        if (getPendingCheckOutTime() != null && EngagementUtil.isSameSite(getPendingEngagementParts(), siteId)) {
            showVisitSubmitSnackbar();
        } else {
            restoreCheckInState();
        }

        // The cast requires the host activity to be a HomeActivity.
        HomeActivity home = (HomeActivity) requireActivity();
        home.showBottomNavigation();

        // Analytics
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, tag);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, analyticsBundle);
    }
    // endregion

    // region Private
    private void bindClickListeners() {

        // Each button forwards to a method with the same purpose; updateDistanceView later
        // replaces the check-in listener with one that reaches the same onCheckInClick.
        binding.siteLinkButton.setOnClickListener(this::onSiteLinkClick);
        binding.checkInButton.setOnClickListener(this::onCheckInButtonClick);
        binding.submitButton.setOnClickListener(this::onSubmitButtonClick);
        binding.siteManageButton.setOnClickListener(this::onSiteManageClick);

        binding.approvalLayout.approveButton.setOnClickListener(this::onApproveClick);
        binding.approvalLayout.rejectButton.setOnClickListener(this::onRejectClick);
    }

    /**
     * Site, loading, activities and check-in request are observed with the view lifecycle, so delivery
     * stops when the view is destroyed.
     */
    private void observeViewModels() {
        observeSite(siteViewModel.getSiteLiveData());
        observeLoading(approvalViewModel.getLoading());
        observeActivities(siteViewModel.getActivitiesLiveData());
        observeCheckIn(checkInViewModel.getCheckInRequest());
    }

    private void observeSite(LiveData<Visit> siteLiveData) {
        siteLiveData.observe(getViewLifecycleOwner(), this::onSiteChanged);
    }

    private void observeActivities(LiveData<List<OrderItem>> activitiesLiveData) {
        activitiesLiveData.observe(getViewLifecycleOwner(), this::onActivitiesChanged);
    }

    private void observeLoading(LiveData<Boolean> loadingLiveData) {
        loadingLiveData.observe(getViewLifecycleOwner(), this::onLoadingChanged);
    }

    private void observeCheckIn(LiveData<EngagementCheckInRequestDto> checkInRequestLiveData) {
        checkInRequestLiveData.observe(getViewLifecycleOwner(), this::onCheckInRequestChanged);
    }

    private void setupLocationClient() {
        // The interval and the fastest interval are both 10 * 1000 ms, so updates arrive about
        // every 10 seconds.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(10 * 1000);

        // context is null before onAttach; in that case no client is built, connect is skipped,
        // and onConnected never runs.
        if (context != null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if (googleApiClient != null) {
            googleApiClient.connect();
        }

    }

    /**
     * Same action as onCheckInButtonClick; used by the listener set in updateDistanceView.
     */
    private void onCheckInViewClick(View v) {
        onCheckInClick();
    }

    private void onSiteLinkClick(View v) {
        openSiteLink();
    }

    private void onCheckInButtonClick(View v) {
        onCheckInClick();
    }

    private void onSubmitButtonClick(View v) {
        onSubmitClick();
    }

    private void onSiteManageClick(View v) {
        openSiteManage();
    }

    private void onApproveClick(View v) {
        approveSite();
    }

    private void onRejectClick(View v) {
        rejectSite();
    }

    /**
     * Uses the visit's image URL, which loadSyncIcon checked before wiring this listener.
     */
    private void onSyncClick(Visit visit, View v) {
        SyncUtils.syncVisit(context, visit.getImageUrl());
    }

    /**
     * When creating a visit is enabled the server check-out task runs; otherwise the engagement is
     * built here and either submitted or saved offline.
     */
    private void onSubmitConfirm(DialogInterface dialog, int which) {
        if (siteViewModel.isCreateVisitEnabled()) {
            checkOutEngagement();
        } else {
            completeCheckOut();
        }
    }

    /**
     * Used when a check-in image is still required: the request goes to the check-in destination
     * instead of the server. Nothing happens if the site has not loaded yet.
     */
    private void navigateToCheckIn() {
        EngagementCheckInRequestDto request = buildCheckInRequest();
        if (request == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("ENGAGEMENT_CHECK_IN_REQUEST", request);

        Navigation.findNavController(binding.getRoot())
                .navigate(R.id.dest_engagement_check_in, bundle);
    }

    private void approveSite() {
        setApproval(true);
    }

    private void rejectSite() {
        setApproval(false);
    }

    /**
     * Does nothing until the site has loaded; the result arrives in onResponse under the approval
     * tag.
     */
    private void setApproval(Boolean approve) {
        ApprovalTask task = new ApprovalTask(context, this);
        if (siteViewModel.getSiteLiveData().getValue() != null) {
            task.execute(siteViewModel.getSiteLiveData().getValue().getId(), approve);
        }
    }

    private void openSiteManage() {
        // Nothing opens until the site has loaded.
        if (siteViewModel.getSiteLiveData().getValue() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Passes TYPE 1 and the site id; the site must already be loaded here.
        bundle.putInt("TYPE", 1);
        bundle.putLong("site_id", siteViewModel.getSiteLiveData().getValue().getId());

        Navigation.findNavController(binding.getRoot())
                .navigate(R.id.dest_site_manage, bundle);
    }

    /**
     * A missing site passes a null link to LinkUtils.
     */
    private void openSiteLink() {
        String link = siteViewModel.getSiteLiveData().getValue() != null
                ? siteViewModel.getSiteLiveData().getValue().getLink() : null;

        LinkUtils.openLink(context, link);
    }

    private void refreshData() {
        refreshProject();
    }

    private void onCheckInClick() {
        // Coordinate check first, then the distance rule; validateCheckInDistance repeats the
        // coordinate check.
        if (CommonUtil.isInvalidLocation(siteViewModel.getLatitude(), siteViewModel.getLongitude())) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return;
        }

        if (!validateCheckInDistance()) {
            return;
        }

        // Still required checkin image
        if (siteViewModel.isCheckInImageRequired()) {
            // An image is still needed, so check-in continues on another screen; otherwise the
            // request is sent straight away.
            navigateToCheckIn();
            // No required checkin image
        } else {
            checkInEngagement();
        }
    }

    /**
     * Fails on invalid coordinates, or when the device is farther from the site than the view
     * model's maximum distance (0 is no limit) while visit summary is enabled. Example: 350 m away
     * with a maximum of 200 shows the max-distance toast with 200 and returns false. A site without
     * valid coordinates yields no distance and always passes.
     */
    private boolean validateCheckInDistance() {
        Double latitude = siteViewModel.getLatitude();
        Double longitude = siteViewModel.getLongitude();

        if (CommonUtil.isInvalidLocation(latitude, longitude)) {
            SpinnerUtils.showToast(context,
                    getResources().getString(R.string.user_attendance_location_validation));
            return false;
        }

        Double siteLatitude = null;
        Double siteLongitude = null;
        Double distance = null;
        Visit site = siteViewModel.getSiteLiveData().getValue();
        if (site != null && !CommonUtil.isInvalidLocation(site.getLatitude(), site.getLongitude())) {
            siteLatitude = site.getLatitude();
            siteLongitude = site.getLongitude();
            // Argument order is site latitude, device latitude, site longitude, device longitude.
            distance = CommonUtil.calculateDistance(siteLatitude, latitude, siteLongitude, longitude);
        }
        // A maximum distance of 0 is no limit, as for the distance label.
        if (distance != null
                && siteViewModel.getMaxDistance() != 0.0
                && distance > siteViewModel.getMaxDistance()
                && siteViewModel.isVisitSummaryEnabled()) {
            SpinnerUtils.showToast(context,
                    getResources().getString(
                            R.string.max_allowed_distance_validation,
                            siteViewModel.getMaxDistance().intValue()));
            return false;
        }
        return true;
    }

    private void checkInEngagement() {
        EngagementCheckInRequestDto request = buildCheckInRequest();
        if (request == null) {
            return;
        }

        sendCheckIn(request);
    }

    private void sendCheckIn(EngagementCheckInRequestDto request) {
        new CheckInTask(context, this).execute(request);
    }

    /**
     * Switches to the check-out layout and stamps the timer base with the current wall-clock time.
     * That base, a new random GUID and a null check-out time are then stored in the pending
     * preference. This GUID is generated anew and differs from the one sent in the check-in
     * request.
     */
    private void onCheckInSuccess() {
        showCheckInProgress();

        // The stored base is wall-clock time; the chronometer counts on the elapsed-realtime clock.
        long checkInTime = System.currentTimeMillis();
        binding.timer.setBase(SystemClock.elapsedRealtime());
        saveEngagementPref(checkInTime, UUID.randomUUID().toString(), null);
        startTimer();

        // The check-in position is read from the same view model values that were just saved in
        // fields 3 and 4.
        checkInLongitude = siteViewModel.getLongitude();
        checkInLatitude = siteViewModel.getLatitude();

        loadProducts(siteViewModel.getSiteLiveData().getValue());
    }

    /**
     * Requires the engagement id saved by a successful check-in; a missing or zero id shows an
     * error and sends nothing.
     */
    private void checkOutEngagement() {
        Long engagementId = EngagementPreferences.getEngagementId(context);
        if (engagementId == null || engagementId == 0L) {
            SpinnerUtils.showErrorDialog(context,
                    R.string.dialog_title_error,
                    R.string.engagement_check_out_invalid_id);
            return;
        }

        EngagementCheckOutRequestDto request = buildCheckOutRequest();
        new CheckOutTask(context, this).execute(request);
    }

    /**
     * Invalid coordinates stop submit with a message; a position that is too far stops it inside
     * validateBeforeSubmit with a discard prompt.
     */
    private void onSubmitClick() {
        if (CommonUtil.isInvalidLocation(siteViewModel.getLatitude(), siteViewModel.getLongitude())) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return;
        }
        if (validateBeforeSubmit()) {
            submitPendingVisit();
        }
    }

    /**
     * Discards the local engagement: the preference is removed, stopTimer switches back to the
     * check-in layout and the submit snackbar is dismissed.
     */
    private void clearPendingEngagement() {
        PreferenceUtil.remove(context, "PREF_ENGAGEMENT");
        stopTimer();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
    // endregion

    /**
     * reload site details
     */
    private void refreshProject() {
        // Does nothing until the site has loaded; the fetched project arrives in onResponse.
        ProjectFetchTask task = new ProjectFetchTask(context, this);
        if (siteViewModel.getSiteLiveData().getValue() != null) {
            task.execute(siteViewModel.getSiteLiveData().getValue().getId());
        }
    }

    /**
     * A true loading value from the shared view model triggers a reload and resets the refresh
     * flag; false does nothing.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading) {
            refreshProject();
            approvalViewModel.setRefreshRequested(false);
        }
    }

    /**
     * The shared request is cleared after sending, so the same request is not sent again when
     * observation restarts.
     */
    private void onCheckInRequestChanged(EngagementCheckInRequestDto request) {
        if (request != null) {
            sendCheckIn(request);
            checkInViewModel.setCheckInRequest(null);
        }
    }

    /**
     * Every site update rebuilds status, project values, products, sync icon and check-in state.
     * It then recomputes the maximum distance used by the distance checks from the current
     * activities list. The snackbars run last, after the pending-engagement
     * state has been applied.
     */
    private void onSiteChanged(Visit site) {
        siteViewModel.updateAddress(site);
        if (site != null) {
            siteViewModel.setSiteLocation(site.getLatitude(), site.getLongitude());
        }

        showSiteStatus(site);
        showProjectValues(site);
        loadProducts(site);
        loadSyncIcon(site);
        restoreCheckInState();
        siteViewModel.updateMaxDistance(
                siteViewModel.getActivitiesLiveData() != null
                        ? siteViewModel.getActivitiesLiveData().getValue()
                        : null, siteId
        );
        showRemainingVisitSnackbar();
        updateVisitState();
    }

    /**
     * Keeps the maximum distance in step when the activities list changes independently of the site.
     */
    private void onActivitiesChanged(List<OrderItem> activities) {
        siteViewModel.updateMaxDistance(activities, siteId);
    }

    /**
     * Only a valid image URL loads an icon and makes it clickable; otherwise the icon keeps
     * whatever it already had.
     */
    private void loadSyncIcon(Visit visit) {
        if (visit != null && CommonUtil.isValidUrl(visit.getImageUrl())) {
            Picasso.get()
                    .load(CommonUtil.getImageUrl(visit.getImageUrl()))
                    .placeholder(R.drawable.baseline_sync_problem_24)
                    .into(binding.syncIcon);
            binding.syncIcon.setOnClickListener(v -> onSyncClick(visit, v));
        }
    }

    /**
     * The adapter is rebuilt on every call with items derived from the site and shown in four
     * columns. Nested scrolling is off so the grid scrolls with the page.
     */
    private void loadProducts(Visit site) {
        List<MenuItem2> productItems =
                ProductMenuBuilder.buildProductItems(getContext(), site);
        binding.productsRecycler.setLayoutManager(
                new GridLayoutManager(getContext(), 4)
        );

        binding.productsRecycler.setNestedScrollingEnabled(false);
        binding.productsRecycler.setAdapter(
                new ProductAdapter(getContext(), productItems)
        );
    }

    /**
     * The container is always cleared first, so a null site leaves it empty.
     */
    private void showProjectValues(Visit site) {
        binding.projectValuesContainer.removeAllViews();
        if (site != null) {
            Gson gson = new Gson();
            // The site's JSON list is parsed fresh each time and stored in the view model. Entries
            // missing the value or its property are skipped; a property A with value B shows as "A
            // : B" after translation.
            List<ProjectValueDTO> values = gson.fromJson(site.getProjectValuesJson(), new TypeToken<ArrayList<ProjectValueDTO>>() {
            }.getType());
            siteViewModel.setProjectValues(values);
            if (CommonUtil.isNotEmpty(siteViewModel.getProjectValues())) {
                for (ProjectValueDTO item : values) {
                    if (item != null
                            && item.getProjectPropertiesValue() != null
                            && item.getProjectPropertiesValue().getProjectProperties() != null) {
                        TextView textView = new TextView(context);
                        textView.setText(String.format(
                                "%s : %s",
                                SpinnerUtils.getDisplayName(context, item.getProjectPropertiesValue().getProjectProperties().getName()),
                                SpinnerUtils.getDisplayName(context, item.getProjectPropertiesValue().getName())));
                        binding.projectValuesContainer.addView(textView);
                    }
                }
            }
        }
    }

    private void updateVisitState() {
        if (getPendingCheckOutTime() != null && EngagementUtil.isSameSite(getPendingEngagementParts(), siteId)) {
            binding.checkOutLayout.setVisibility(View.GONE);
            showVisitSubmitSnackbar();
        }
    }

    /**
     * Shown only when a pending engagement belongs to some other target, so the user can jump to
     * it; field 0 is that target's type and field 1 its id.
     */
    private void showRemainingVisitSnackbar() {
        if (CommonUtil.isNotEmpty(getPendingEngagementParts())
                && !EngagementUtil.isSameSite(getPendingEngagementParts(), siteId)) {
            snackbar = Snackbar
                    .make(binding.snackbarAnchor,
                            getResources().getText(R.string.snackbar_visit_remaining), Snackbar.LENGTH_INDEFINITE)
                    .setAction("VIEW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> parts = getPendingEngagementParts();
                            String visitFor = parts.get(0);
                            Long id = Long.valueOf(parts.get(1));

                            // Customers and distributors are looked up locally and opened in their
                            // own activity, returning silently if not found. A project reopens the
                            // site details destination through the activity's nav host.
                            if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_CUSTOMER.getName())) {
                                CustomerRepository repository = new CustomerRepository(getContext());
                                ApproveDTO item = repository.findById(id);
                                if (item == null) {
                                    return;
                                }
                                Intent intent = new Intent(getContext(), CustomerDetailsActivity.class);
                                intent.putExtra("CUSTOMER_DETAILS_KEY", item);
                                startActivity(intent);
                            } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
                                DistributorRepository repository = new DistributorRepository(getContext());
                                ApproveDTO item = repository.findById(id);
                                if (item == null) {
                                    return;
                                }
                                Intent intent = new Intent(getContext(), DistributorDetailsActivity.class);
                                intent.putExtra("DISTRIBUTOR_DETAILS_KEY", item);
                                startActivity(intent);
                            } else if (CommonUtil.isEqual(visitFor, VisitFor.VISIT_FOR_PROJECT.getName())) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("site_id", id);
                                Navigation.findNavController(((Activity) context).findViewById(R.id.my_nav_host_fragment))
                                        .navigate(R.id.dest_site_details, bundle);
                            }
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Underscores become spaces before matching, so A_B is compared as A B against each display
     * entry. The last similar entry wins, and no match binds null. A null site leaves the bound
     * status unchanged.
     */
    private void showSiteStatus(Visit site) {
        if (site != null) {
            String status = site.getStatus();
            String siteStatus = null;
            if (status != null) {
                status = status.replace("_", " ");
                for (String item : SiteStatus.getDisplayList()) {
                    if (CommonUtil.isSimilar(item, status)) {
                        siteStatus = item;
                    }
                }
            }
            binding.setSiteStatus(siteStatus);
        }
    }

    /**
     * Needs a check-out time in the pending preference (getPendingCheckOutTime) and an engagement that
     * belongs to this site; the SUBMIT action revalidates before continuing.
     */
    private void showVisitSubmitSnackbar() {
        if (getPendingCheckOutTime() != null
                && CommonUtil.isNotEmpty(getPendingEngagementParts())
                && EngagementUtil.isSameSite(getPendingEngagementParts(), siteId)) {
            snackbar = Snackbar
                    .make(binding.snackbarAnchor,
                            getResources().getText(R.string.snackbar_submit_visit), Snackbar.LENGTH_INDEFINITE)
                    .setAction("SUBMIT", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (validateBeforeSubmit()) {
                                navigateOrConfirmSubmit();
                            }
                        }
                    });
            snackbar.show();
        }
    }

    /**
     * Unlike the check-in check, being too far here with visit summary enabled offers to discard
     * the engagement and blocks submit; too far with summary disabled still passes. Example: 500 m
     * away, maximum 200, summary on gives the discard dialog and returns false.
     */
    private boolean validateBeforeSubmit() {
        if (CommonUtil.isInvalidLocation(siteViewModel.getLatitude(), siteViewModel.getLongitude())) {
            SpinnerUtils.showToast(context,
                    getResources().getString(R.string.user_attendance_location_validation));
            return false;
        }
        Double siteLatitude = null;
        Double siteLongitude = null;
        Double distance = null;
        Visit site = siteViewModel.getSiteLiveData().getValue();
        if (site != null && !CommonUtil.isInvalidLocation(site.getLatitude(), site.getLongitude())) {
            siteLatitude = site.getLatitude();
            siteLongitude = site.getLongitude();
            distance = CommonUtil.calculateDistance(siteLatitude, siteViewModel.getLatitude(), siteLongitude, siteViewModel.getLongitude());
        }
        if (distance != null && siteViewModel.getMaxDistance() != 0.0
                && distance > siteViewModel.getMaxDistance()) {
            if (siteViewModel.isVisitSummaryEnabled()) {
                SpinnerUtils.showConfirmDialog(context,
                        R.string.dialog_title_warning,
                        getString(R.string.visit_discard_confirm),
                        this::onDiscardConfirm,
                        null);
                return false;
            }
        }
        return true;
    }

    /**
     * Confirming the discard drops the pending engagement and resets the timer and layouts.
     */
    private void onDiscardConfirm(DialogInterface dialog, int which) {
        clearPendingEngagement();
    }

    /**
     * Hides the label when either position is invalid or no distance can be computed.
     */
    private void updateDistanceView() {
        Double siteLatitude = null;
        Double siteLongitude = null;
        Visit site = siteViewModel.getSiteLiveData().getValue();
        if (site != null) {
            siteLatitude = site.getLatitude();
        }
        if (site != null) {
            siteLongitude = site.getLongitude();
        }
        if (CommonUtil.isInvalidLocation(siteLatitude, siteLongitude)
                || CommonUtil.isInvalidLocation(siteViewModel.getLatitude(), siteViewModel.getLongitude())) {
            binding.distanceText.setVisibility(View.GONE);
            return;
        }
        Double distance = CommonUtil.calculateDistance(siteLatitude,
                siteViewModel.getLatitude(),
                siteLongitude,
                siteViewModel.getLongitude());
        if (distance == null) {
            binding.distanceText.setVisibility(View.GONE);
            return;
        }

        // A limit that is null, Double.MAX_VALUE or 0 counts as no limit, so the user is treated
        // as in range. Example: limit 200 and distance 1500 is out of range and shows 1.5 with the
        // kilometre string; 800 shows 800 with the metre string.
        boolean isWithinDistance = true;
        Double maxAllowed = siteViewModel.getMaxDistance();
        if (maxAllowed != null
                && maxAllowed != Double.MAX_VALUE
                && maxAllowed != 0.0
                && !(distance <= maxAllowed)) {
            isWithinDistance = false;
        }

        // the distance is shown only while the user is farther than allowed
        boolean isOutOfRange = !CommonUtil.isInvalidLocation(siteLatitude, siteLongitude) && !isWithinDistance;
        if (isOutOfRange) {
            binding.distanceText.setTextColor(Color.parseColor("#FFF9C4"));
            // At 1000 m or more the value is divided by 1000 for the kilometre string.
            if (distance >= 1000) {
                binding.distanceText.setText(SpinnerUtils.getString(context, R.string.distance_k_m, distance / 1000.0));
            } else {
                binding.distanceText.setText(SpinnerUtils.getString(context, R.string.distance, distance));
            }
            binding.distanceText.setVisibility(View.VISIBLE);
            binding.noDistanceText.setVisibility(View.GONE);
        } else {
            binding.distanceText.setVisibility(View.GONE);
            binding.noDistanceText.setVisibility(View.VISIBLE);
        }

        // Rebinds the check-in button on every location update; the new listener reaches the same
        // onCheckInClick as the one from bindClickListeners.
        binding.checkInButton.setOnClickListener(this::onCheckInViewClick);
    }

    /**
     * Splits PREF_ENGAGEMENT on commas into the fields written by saveEngagementPref: type, site
     * id, timer base, longitude, latitude, check-in GUID, check-out time. Returns null when
     * nothing is pending, and the returned list is fixed-size.
     */
    private List<String> getPendingEngagementParts() {
        String pendingPref = PreferenceUtil.getString(context, "PREF_ENGAGEMENT", null);
        if (pendingPref != null) {
            return Arrays.asList(pendingPref.split(","));
        }
        return null;
    }

    /**
     * Parses field 6, which saveEngagementPref fills with the check-out time. At check-in that
     * field is the text null, so parsing fails, the exception is logged and null is returned. It
     * becomes non-null only after submitPendingVisit stores a time.
     */
    private Long getPendingCheckOutTime() {
        Long checkOutTime = null;
        List<String> parts = getPendingEngagementParts();
        try {
            if (CommonUtil.isNotEmpty(parts)) {
                checkOutTime = Long.parseLong(parts.get(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkOutTime;
    }

    /**
     * Returns null until the site and its id are known; each call makes a new GUID and takes the
     * device's current coordinates.
     */
    private EngagementCheckInRequestDto buildCheckInRequest() {
        Visit site = siteViewModel.getSiteLiveData().getValue();
        if (site == null || site.getId() == null) {
            return null;
        }

        EngagementCheckInRequestDto request = new EngagementCheckInRequestDto();
        request.setGuid(UUID.randomUUID().toString());
        request.setProjectId(site.getId());
        request.setLatitude(siteViewModel.getLatitude());
        request.setLongitude(siteViewModel.getLongitude());
        return request;
    }

    /**
     * The engagement id comes from EngagementPreferences, which checkOutEngagement has already checked.
     */
    private EngagementCheckOutRequestDto buildCheckOutRequest() {
        EngagementCheckOutRequestDto request = new EngagementCheckOutRequestDto();
        request.setGuid(UUID.randomUUID().toString());
        request.setEngagementId(EngagementPreferences.getEngagementId(context));
        request.setLatitude(siteViewModel.getLatitude());
        request.setLongitude(siteViewModel.getLongitude());
        return request;
    }

    /**
     * Age 0 and the project type are set before sending; on success onResponse clears the pending
     * preference.
     */
    private void submitEngagementOnline(EngagementDTO data) {
        data.setAgeBeforeRequest(0L);
        data.setVisitFor(VisitFor.VISIT_FOR_PROJECT.getName());
        new SubmitEngagementTask(context, this).execute(data);
    }

    /**
     * The draft stores the engagement as JSON, field 6 of the pending preference as its engagement
     * id when that field parses, and a random request id from 0 to 30. The engagement ends locally
     * right after saving, and the worker is scheduled again.
     */
    private void saveEngagementOffline(EngagementDTO engagementDTO) {
        Gson gson = new Gson();
        OfflineEngagement draft = new OfflineEngagement();
        draft.setJson(gson.toJson(engagementDTO));
        draft.setVisitFor(VisitFor.VISIT_FOR_PROJECT.getName());
        if (getPendingCheckOutTime() != null) {
            draft.setEngagementId(getPendingCheckOutTime());
        }
        draft.setRequestCode(Long.valueOf(Math.abs(
                new Random().nextInt(31)
        )));

        new OfflineStore(context).save(draft);

        clearPendingEngagement();

        SpinnerUtils.showSuccessSnackbar(context,
                binding.getRoot(),
                R.string.dialog_title_success,
                R.string.submit_successful);

        scheduleVisitWorker(context);
    }

    /**
     * Unique periodic work named visit_add_worker runs every 15 minutes when a network is
     * connected; REPLACE means each offline save restarts the schedule instead of adding a second
     * job.
     */
    private void scheduleVisitWorker(Context context) {
        // Create a Constraints object that defines when the task should run
        Constraints constraints = new Constraints.Builder()
                // Many networking tasks need the device to be connected to the internet.
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(
                        VisitWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .build();

        // Enqueue the work request
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                        "visit_add_worker",
                        ExistingPeriodicWorkPolicy.REPLACE, // Use REPLACE to update the worker
                        workRequest
                );
    }

    /**
     * Switches from the check-in layout to the check-out layout; stopTimer switches back.
     */
    private void showCheckInProgress() {
        binding.checkInLayout.setVisibility(View.GONE);
        binding.checkOutLayout.setVisibility(View.VISIBLE);
    }

    private void startTimer() {
        binding.timer.setFormat("%s");
        binding.timer.start();
    }

    private void stopTimer() {
        binding.timer.stop();
        binding.checkInLayout.setVisibility(View.VISIBLE);
        binding.checkOutLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the seven comma-separated fields in the order getPendingEngagementParts expects; a
     * null time or GUID is written as the text null. Nothing is written until the site has loaded.
     */
    private void saveEngagementPref(Long chronometerTime, String checkInGuid, Long checkOutTime) {
        if (siteViewModel.getSiteLiveData().getValue() != null) {
            String pref = VisitFor.VISIT_FOR_PROJECT.getName()
                    + "," + siteViewModel.getSiteLiveData().getValue().getId()
                    + "," + chronometerTime
                    + "," + siteViewModel.getLongitude()
                    + "," + siteViewModel.getLatitude()
                    + "," + checkInGuid
                    + "," + checkOutTime;

            PreferenceUtil.putString(context, "PREF_ENGAGEMENT", pref);
        }
    }

    /**
     * Any pending engagement, even one for another site, shows the check-out layout and resumes
     * the timer from field 2. With none, the timer stops and the check-in layout returns.
     */
    private void restoreCheckInState() {
        List<String> parts = getPendingEngagementParts();

        if (CommonUtil.isNotEmpty(parts)) {
            // Engagement data exists → show proper UI
            showCheckInProgress();

            long checkInTime = Long.parseLong(parts.get(2));
            binding.timer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - checkInTime));
            startTimer();

            checkInLongitude = Double.parseDouble(parts.get(3));
            checkInLatitude = Double.parseDouble(parts.get(4));

            loadProducts(siteViewModel.getSiteLiveData().getValue());

        } else {
            // No pending engagement → stop the timer
            stopTimer();
        }
    }

    /**
     * The view model chooses between opening the visit-add screen with this site and a
     * confirmation dialog whose positive choice leads to onSubmitConfirm.
     */
    private void navigateOrConfirmSubmit() {
        if (siteViewModel.getNextAction() == NavigationTarget.NAVIGATE_TO_VISIT_ADD) {
            Intent intent = new Intent(context, VisitAddActivity.class);
            intent.putExtra("VISIT_FOR", VisitFor.VISIT_FOR_PROJECT.getName());
            intent.putExtra("site", siteViewModel.getSiteLiveData().getValue());
            startActivity(intent);
        } else {
            SpinnerUtils.showConfirmDialog(context,
                    R.string.dialog_title_warning,
                    R.string.engagement_add_submit_confirm,
                    this::onSubmitConfirm,
                    null);
        }
    }

    /**
     * Duration is field 6 minus field 2, in whole seconds, and the check-in and check-out times
     * sent are fields 2 and 6. Example: base 1,000,000 and check-out 1,090,500 give 90,500 ms, so
     * 90 s. A parse failure leaves both at 0 and the duration at 0.
     */
    private void completeCheckOut() {
        long durationMillis;
        long durationSeconds;
        String checkInGuid = null;
        long checkInTime = 0;
        long checkOutTime = 0;
        try {
            List<String> parts = getPendingEngagementParts();
            checkInGuid = parts.get(5);
            checkInTime = Long.parseLong(parts.get(2));
            checkOutTime = Long.parseLong(parts.get(6));
        } catch (Exception e) {
            e.printStackTrace();
        }
        durationMillis = checkOutTime - checkInTime;
        durationSeconds = durationMillis / 1000;

        binding.timer.stop();

        checkOutLongitude = siteViewModel.getLongitude();
        checkOutLatitude = siteViewModel.getLatitude();

        EngagementDTO engagementDTO = new EngagementDTO();
        if (siteViewModel.getSiteLiveData().getValue() != null) {
            engagementDTO.setProject(ProjectMapper.toDto(siteViewModel.getSiteLiveData().getValue()));
        }
        engagementDTO.setDuration(durationSeconds);
        engagementDTO.setUser(UserHelper.getUser(context));

        Calendar checkInTimeCalendar = Calendar.getInstance();
        checkInTimeCalendar.setTimeInMillis(checkInTime);
        engagementDTO.setCheckInTime(DateUtil.formatDateTime(checkInTimeCalendar));

        Calendar checkOutTimeCalendar = Calendar.getInstance();
        checkOutTimeCalendar.setTimeInMillis(checkOutTime);
        engagementDTO.setCheckOutTime(DateUtil.formatDateTime(checkOutTimeCalendar));

        // The stored check-in GUID becomes the engagement's xid when present.
        if (CommonUtil.isNotBlank(checkInGuid)) {
            engagementDTO.setXid(checkInGuid);
        }

        LocationDTO checkInLocation = new LocationDTO();
        checkInLocation.setLatitude(checkInLatitude);
        checkInLocation.setLongitude(checkInLongitude);
        engagementDTO.setCheckInLocation(checkInLocation);

        LocationDTO checkOutLocation = new LocationDTO();
        checkOutLocation.setLatitude(checkOutLatitude);
        checkOutLocation.setLongitude(checkOutLongitude);
        engagementDTO.setCheckOutLocation(checkOutLocation);

        // The view model's save mode picks either an offline draft plus worker or an immediate
        // submit task.
        if (siteViewModel.getSaveAction() == SaveMode.SAVE_LOCAL_AND_SCHEDULE_WORKER) {
            saveEngagementOffline(engagementDTO);
        } else {
            submitEngagementOnline(engagementDTO);
        }
    }

    /**
     * Keeps an existing check-out time so repeated submits don't move it; otherwise now is used.
     * The preference is rewritten with that time before the submit step, which makes
     * getPendingCheckOutTime non-null from here on.
     */
    private void submitPendingVisit() {
        Long checkInTime = null;
        String checkInGuid = "";
        Long checkOutTime = null;
        List<String> parts = getPendingEngagementParts();
        try {
            if (CommonUtil.isNotEmpty(parts)) {
                checkInTime = Long.parseLong(parts.get(2));
                checkInGuid = parts.get(5);
                checkOutTime = Long.parseLong(parts.get(6));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (checkOutTime == null) {
            checkOutTime = System.currentTimeMillis();
        }

        // Only the check-out time is added: the stored target, check-in position and GUID stay.
        if (CommonUtil.isNotEmpty(parts)) {
            EngagementUtil.saveEngagement(context, parts.get(0), Long.valueOf(parts.get(1)), checkInTime,
                    Double.valueOf(parts.get(3)), Double.valueOf(parts.get(4)), checkInGuid, checkOutTime);
        }
        navigateOrConfirmSubmit();
    }

    // endregion
}
