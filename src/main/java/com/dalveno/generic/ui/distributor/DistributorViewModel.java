/*
 * Holds the state of one distributor's detail screen: the distributor LiveData from the
 * repository, permission and feature-flag values read once at construction, and two LiveData flags
 * that drive the screen. updateEngagementState recomputes whether engagement is allowed from the
 * create permission, the smallest allowed distance among order items, the distributor's
 * coordinates and the engagement saved in preferences. updateDistributor and updateDistances each
 * supply part of that input and trigger the recomputation. The nested factory exists because the
 * constructor needs a distributor id and a repository.
 */
package com.dalveno.generic.ui.distributor;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import helper.ActionPermissions;
import helper.FeatureFlags;

import com.dalveno.generic.DalveNoApplication;

import repository.ActivityRepository;
import repository.DistributorRepository;

import java.util.Arrays;
import java.util.List;

import enums.ActionKey;
import enums.FeatureKey;

import util.CommonUtil;
import util.PreferenceUtil;

import entity.Distributor;
import entity.OrderItem;

public class DistributorViewModel extends AndroidViewModel {

    private final DistributorRepository repository;
    /**
     * Null until loadEngagements runs.
     */
    private LiveData<List<OrderItem>> engagements;

    private boolean showActionsAfterCheckIn;
    private boolean visitSummaryEnabled;
    private boolean saveEngagement;
    private boolean checkInImageRequired;

    private final MutableLiveData<Boolean> engagementEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionsVisible = new MutableLiveData<>();

    private boolean canCreateEngagement;

    /**
     * The distributor's own coordinates, set by updateDistributor and null until then.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Null until updateDistances receives a non-empty list; Double.MAX_VALUE means no item set a
     * limit.
     */
    private Double minDistance;
    private final LiveData<Distributor> distributorLiveData;

    private boolean canOpenEngagement;

    private boolean canCreatePrimaryOrder;

    /**
     * Permissions and flags are loaded before refreshActionsVisibility because it reads
     * showActionsAfterCheckIn. LiveData.setValue must be called on the main thread, so the model
     * has to be created there.
     */
    public DistributorViewModel(@NonNull Application application, Long distributorId, DistributorRepository repository) {
        super(application);
        this.repository = repository;
        this.distributorLiveData = repository.getDistributor(distributorId);
        loadPermissions(application);
        loadFeatureFlags(application);
        refreshActionsVisibility();
    }

    private void loadFeatureFlags(@NonNull Context context) {
        showActionsAfterCheckIn = FeatureFlags.isEnabled(context, FeatureKey.SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN);
        visitSummaryEnabled = FeatureFlags.isEnabled(context, FeatureKey.VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT);
        saveEngagement = FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, false);
        checkInImageRequired = FeatureFlags.isEnabled(context, FeatureKey.CHECK_IN_IMAGE_REQUIRED);
    }

    private void loadPermissions(@NonNull Context context) {
        canCreateEngagement = ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_ENGAGEMENT);
        canOpenEngagement = ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_ENGAGEMENT);
        canCreatePrimaryOrder = ActionPermissions.hasPermission(context, ActionKey.CREATE_PRIMARY_ORDER);
    }

    // The stored engagement holds the distributor id at index 1.
    static boolean isEngagementMatch(List<String> engagement, Long distributorId) {
        // Needs at least two entries, and the second must be numeric. For a stored "x,42" and id
        // 42 the result is true; "x,abc" or a single entry gives false.
        if (!CommonUtil.isNotEmpty(engagement) || engagement.size() <= 1) return false;
        try {
            long engagedDistributorId = Long.parseLong(engagement.get(1));
            return CommonUtil.isEqual(engagedDistributorId, distributorId);
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Actions are visible when the after-check-in flag is off, or when any engagement is saved,
     * for whichever distributor.
     */
    public void refreshActionsVisibility() {
        List<String> engagement = getEngagementPrefs();
        boolean visible = !showActionsAfterCheckIn || CommonUtil.isNotEmpty(engagement);
        actionsVisible.setValue(visible);
    }

    public LiveData<Boolean> getActionsVisible() {
        return actionsVisible;
    }

    public LiveData<Boolean> getEngagementEnabled() {
        return engagementEnabled;
    }

    public LiveData<Distributor> getDistributor() {
        return distributorLiveData;
    }

    protected List<String> getEngagementPrefs() {
        return readEngagementPrefs(getApplication());
    }

    /**
     * Returns null when nothing is stored; otherwise the comma-separated parts as a fixed-size
     * list.
     */
    static List<String> readEngagementPrefs(Context context) {
        String engagementStr = PreferenceUtil.getString(context, "PREF_ENGAGEMENT", null);
        return (engagementStr == null) ? null : Arrays.asList(engagementStr.split(","));
    }

    public Double getMinDistance() {
        return minDistance;
    }

    public LiveData<List<OrderItem>> getEngagements() {
        return engagements;
    }

    public boolean isCanOpenEngagement() {
        return canOpenEngagement;
    }

    public boolean isCanCreatePrimaryOrder() {
        return canCreatePrimaryOrder;
    }

    public boolean isEngagedAt(Long distributorId) {
        return isEngagementMatch(getEngagementPrefs(), distributorId);
    }

    public boolean isSaveEngagement() {
        return saveEngagement;
    }

    public boolean isVisitSummaryEnabled() {
        return visitSummaryEnabled;
    }

    public boolean isCheckInImageRequired() {
        return checkInImageRequired;
    }

    public void loadEngagements() {
        // Replaces the engagements LiveData object, so observers of an earlier one see no further
        // values.
        ActivityRepository repository = ActivityRepository.getInstance(((DalveNoApplication) getApplication()).getDatabase());
        this.engagements = repository.getAll();
    }

    /**
     * Caches the distributor's coordinates for the location check, then recomputes engagement
     * state.
     */
    public void updateDistributor(Distributor distributor) {
        if (distributor == null) return;
        this.latitude = distributor.getLatitude();
        this.longitude = distributor.getLongitude();
        updateEngagementState(distributor.getId());
    }

    public void updateDistances(List<OrderItem> orderItems, Long distributorId) {
        // A null or empty list leaves the previous value unchanged.
        if (CommonUtil.isNotEmpty(orderItems)) {
            this.minDistance = smallestAllowedDistance(orderItems);
        }
        updateEngagementState(distributorId);
    }

    public static double smallestAllowedDistance(List<OrderItem> orderItems) {
            // Null and zero limits are skipped. For [null, 0, 250, 100] the result is 100. If
            // nothing qualifies, minDistance becomes Double.MAX_VALUE, which means no limit.
            double min = Double.MAX_VALUE;
            for (OrderItem orderItem : orderItems) {
                Double item = orderItem.getAllowedDistance();
                if (item != null && item != 0 && min > item) {
                    min = item;
                }
            }
            return min;
    }

    /**
     * Combines the cached permission, limit and coordinates with a fresh read of the saved
     * engagement.
     */
    public void updateEngagementState(Long distributorId) {
        engagementEnabled.setValue(isEngagementEnabled(this.canCreateEngagement, minDistance, this.latitude, this.longitude, getEngagementPrefs(), distributorId));
    }

    /**
     * True when the user is already engaged with this distributor. Otherwise it needs no saved
     * engagement, the create permission and a passing location check. With a limit of 100, null
     * coordinates and no saved engagement the result is false, and a saved engagement for another
     * distributor also gives false.
     */
    static boolean isEngagementEnabled(boolean canCreateEngagement, Double minDistance, Double latitude, Double longitude, List<String> engagement, Long distributorId) {
        // Without a distance limit the distributor's location is not needed.
        boolean isLocationCheckPassed = minDistance == null || minDistance == Double.MAX_VALUE || !CommonUtil.isAnyNull(latitude, longitude);
        boolean canEngage = canCreateEngagement && isLocationCheckPassed;

        boolean isEngaged = isEngagementMatch(engagement, distributorId);
        boolean hasValidSession = CommonUtil.isEmpty(engagement) || isEngaged;

        return (canEngage && hasValidSession) || isEngaged;
    }

    public static class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private final Application application;
        private final Long distributorId;
        private final DistributorRepository repository;

        public ViewModelFactory(@NonNull Application application, Long distributorId, DistributorRepository repository) {
            this.application = application;
            this.distributorId = distributorId;
            this.repository = repository;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new DistributorViewModel(application, distributorId, repository);
        }
    }
}
