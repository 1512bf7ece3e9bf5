package com.dalveno.generic.ui.distributor;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import c2.DistanceCalculator;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.dto.MarketDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import entity.Distributor;
import entity.OrderItem;

import enums.ActionKey;
import enums.FeatureKey;
import enums.VisitFor;

import helper.ActionPermissions;
import helper.FeatureFlags;

import q1.MarketState;

import repository.ActivityRepository;
import repository.DistributorRepository;
import repository.LocalDatabase;

import util.CommonUtil;
import util.EngagementUtil;
import util.PreferenceUtil;

/**
 * The distributor list's view model and the rules its adapter asks about each row: which
 * distributors are shown, the search counts, the allowed distance, whether a row may check in, add an
 * order or start a visit, and the pending visit stored in "PREF_ENGAGEMENT" (7 fields: visit type,
 * distributor id, check-in millis, longitude, latitude, guid, check-out millis). The engagement match,
 * the allowed distance and the engagement-enabled rule are DistributorViewModel's. Permissions and
 * flags are read by initialize.
 */
public class DistributorRules extends AndroidViewModel {

    private static final String SERVER_TIME_KEY = "SERVER_TIME";

    private final AppDatabase database;
    private final DistributorRepository repository;
    private final MediatorLiveData<List<Distributor>> distributors = new MediatorLiveData<>();
    private LiveData<List<Distributor>> distributorSource;
    private LiveData<List<OrderItem>> visits;
    private LiveData<String> serverTime;

    private boolean canCreateEngagement;
    private boolean canViewOrders;
    private boolean canCreateOrder;
    private boolean checkInImageRequired;
    private boolean checkInBeforeOrder;
    private boolean visitSummaryEnabled;
    private boolean saveEngagement;

    /**
     * The smallest non-zero allowed distance of the engagement activities. Null (nothing loaded yet)
     * and Double.MAX_VALUE (no activity sets one) both mean no limit.
     */
    private Double maxDistance;
    private int visitedCount;
    private int notVisitedCount;

    public DistributorRules(@NonNull Application application) {
        super(application);
        this.database = ((DalveNoApplication) application).getDatabase();
        this.repository = DistributorRepository.getInstance(database);
    }

    /**
     * Reads permissions and flags again on every call, so a new view sees current settings. The
     * activity and server-time queries are made once.
     */
    public void initialize() {
        Context context = getApplication();
        canCreateEngagement = ActionPermissions.hasPermission(context, ActionKey.CREATE_DISTRIBUTOR_ENGAGEMENT);
        canViewOrders = ActionPermissions.hasPermission(context, ActionKey.VIEW_PRIMARY_ORDER);
        canCreateOrder = ActionPermissions.hasPermission(context, ActionKey.CREATE_PRIMARY_ORDER);
        checkInImageRequired = FeatureFlags.isEnabled(context, FeatureKey.CHECK_IN_IMAGE_REQUIRED);
        checkInBeforeOrder = FeatureFlags.isEnabled(context, FeatureKey.SHOW_ACTIONS_OF_DISTRIBUTOR_AFTER_CHECK_IN);
        visitSummaryEnabled = FeatureFlags.isEnabled(context, FeatureKey.VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT);
        saveEngagement = FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, false);
        if (visits == null) {
            visits = ActivityRepository.getInstance(database).getAll();
        }
        if (serverTime == null) {
            // A missing record gives null, which the list treats as "not today".
            serverTime = Transformations.map(LocalDatabase.getInstance(database).getByKey(SERVER_TIME_KEY),
                    record -> record == null ? null : record.getValue());
        }
    }

    // ---- the shown list ----

    public LiveData<List<Distributor>> getDistributors() {
        return distributors;
    }

    /**
     * A missing state or market shows every stored distributor.
     */
    public void loadForMarket(MarketState marketState) {
        MarketDTO market = marketState != null ? marketState.getMarket() : null;
        showSource(market == null || market.getId() == null
                ? repository.getDistributors()
                : repository.getDistributorsByMarket(market.getId()));
    }

    public void loadByIds(List<Long> ids) {
        showSource(repository.getDistributorsByIds(ids));
    }

    /**
     * Null shows every chosen distributor; true only those visited today, false the others.
     */
    public void filterByVisited(List<Long> ids, Boolean visited) {
        LiveData<List<Distributor>> source = repository.getDistributorsByIds(ids);
        if (visited == null) {
            showSource(source);
        } else {
            showSource(Transformations.map(source, list -> keepVisited(list, visited)));
        }
    }

    public LiveData<List<Distributor>> getDistributorsByIds(List<Long> ids) {
        return repository.getDistributorsByIds(ids);
    }

    /**
     * The previous query is detached first, so only the latest one feeds the list.
     */
    private void showSource(LiveData<List<Distributor>> source) {
        if (distributorSource != null) {
            distributors.removeSource(distributorSource);
        }
        distributorSource = source;
        distributors.addSource(source, distributors::setValue);
    }

    private static List<Distributor> keepVisited(List<Distributor> list, boolean visited) {
        List<Distributor> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (Distributor distributor : list) {
            if (distributor != null && DistributorListAdapter.isVisitedToday(distributor) == visited) {
                result.add(distributor);
            }
        }
        return result;
    }

    /**
     * Counts the distributors matching the search words (all of them for an empty query) as visited
     * today or not.
     */
    public void applyFilter(List<Distributor> list, String query) {
        visitedCount = 0;
        notVisitedCount = 0;
        if (list == null) {
            return;
        }
        String[] criteria = CommonUtil.isEmpty(query) ? null : query.split(" ");
        for (Distributor distributor : list) {
            if (distributor == null || (criteria != null && !matches(distributor, criteria))) {
                continue;
            }
            if (DistributorListAdapter.isVisitedToday(distributor)) {
                visitedCount++;
            } else {
                notVisitedCount++;
            }
        }
    }

    // The same fields and score as the adapter's search.
    private static boolean matches(Distributor distributor, String[] criteria) {
        DistanceCalculator calculator = new DistanceCalculator(criteria);
        calculator.addValues(distributor.getName(), distributor.getCode(), distributor.getAddress(),
                distributor.getPhone(), distributor.getContactPerson());
        return CommonUtil.isGreater(calculator.getScore(), 0d);
    }

    public int getVisitedCount() {
        return visitedCount;
    }

    public int getNotVisitedCount() {
        return notVisitedCount;
    }

    /**
     * Keeps the distributors within the allowed distance of the position. Without a fix nothing can be
     * measured, so the list comes back unchanged.
     */
    public List<Distributor> filterNearby(List<Distributor> list, Double latitude, Double longitude) {
        if (list == null || CommonUtil.isInvalidLocation(latitude, longitude)) {
            return list;
        }
        List<Distributor> nearby = new ArrayList<>();
        for (Distributor distributor : list) {
            if (distributor != null && isWithinAllowedDistance(distributor, latitude, longitude)) {
                nearby.add(distributor);
            }
        }
        return nearby;
    }

    // ---- allowed distance ----

    public LiveData<List<OrderItem>> getVisits() {
        return visits;
    }

    /**
     * A null or empty list keeps the previous limit.
     */
    public void updateVisits(List<OrderItem> items) {
        if (CommonUtil.isNotEmpty(items)) {
            maxDistance = DistributorViewModel.smallestAllowedDistance(items);
        }
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public LiveData<String> getServerTime() {
        return serverTime;
    }

    private boolean hasDistanceLimit() {
        return maxDistance != null && maxDistance != Double.MAX_VALUE;
    }

    /**
     * Without a limit every distributor is within it. With one, a distributor without coordinates is
     * not.
     */
    public boolean isWithinAllowedDistance(Distributor distributor, Double latitude, Double longitude) {
        if (!hasDistanceLimit()) {
            return true;
        }
        Double distance = distributor == null ? null
                : CommonUtil.calculateDistance(distributor.getLatitude(), latitude, distributor.getLongitude(), longitude);
        return distance != null && distance <= maxDistance;
    }

    // ---- permissions and flags ----

    public boolean isCheckInEnabled() {
        return checkInImageRequired;
    }

    public boolean isCheckInRequiredBeforeOrder() {
        return checkInBeforeOrder;
    }

    public boolean isOrderHistoryEnabled() {
        return canViewOrders;
    }

    public boolean isAddOrderEnabled() {
        return canCreateOrder;
    }

    public boolean isOfflineMode() {
        return saveEngagement;
    }

    /**
     * With visit summary on, a visit continues in the visit summary screen; otherwise a confirm
     * dialog finishes it.
     */
    public boolean canAddVisit() {
        return visitSummaryEnabled;
    }

    /**
     * Visits opened by a server check-in (the engagement permission) close with a server check-out,
     * as in the details screen; otherwise the visit is submitted as an engagement.
     */
    public boolean isCheckedIn() {
        return canCreateEngagement;
    }

    // ---- engagement rules ----

    public boolean isEngaged(Long distributorId) {
        return DistributorViewModel.isEngagementMatch(getPendingEngagement(), distributorId);
    }

    /**
     * DistributorViewModel's engagement rule: the permission, coordinates when a limit exists, and
     * no visit pending for another target.
     */
    public boolean canCheckIn(Distributor distributor) {
        return distributor != null && DistributorViewModel.isEngagementEnabled(canCreateEngagement, maxDistance,
                distributor.getLatitude(), distributor.getLongitude(), getPendingEngagement(), distributor.getId());
    }

    public boolean isCheckInActive(Distributor distributor, Double latitude, Double longitude) {
        return canCheckIn(distributor)
                && !CommonUtil.isInvalidLocation(latitude, longitude)
                && isWithinAllowedDistance(distributor, latitude, longitude);
    }

    /**
     * Active when a tap opens the order: no check-in needed first, already engaged here, or a
     * check-in that can go ahead.
     */
    public boolean isAddOrderActive(Distributor distributor, Double latitude, Double longitude) {
        if (!canCreateOrder || distributor == null) {
            return false;
        }
        return !checkInBeforeOrder || isEngaged(distributor.getId())
                || isCheckInActive(distributor, latitude, longitude);
    }

    /**
     * A visit pending for another target must be discarded first. Out of range is refused only with
     * visit summary on, as in the details screen.
     */
    public boolean validateVisit(Distributor distributor, Double latitude, Double longitude) {
        if (distributor == null) {
            return false;
        }
        if (CommonUtil.isNotEmpty(getPendingEngagement()) && !isEngaged(distributor.getId())) {
            return false;
        }
        return !visitSummaryEnabled || isWithinAllowedDistance(distributor, latitude, longitude);
    }

    // ---- the pending visit ----

    public List<String> getPendingEngagement() {
        return DistributorViewModel.readEngagementPrefs(getApplication());
    }

    /**
     * The id of the pending visit when it is a distributor visit, else null.
     */
    public Long getPendingDistributorId() {
        List<String> pending = getPendingEngagement();
        if (pending == null || pending.size() < 2
                || !CommonUtil.isEqual(pending.get(0), VisitFor.VISIT_FOR_DISTRIBUTOR.getName())) {
            return null;
        }
        try {
            return Long.valueOf(pending.get(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Check-in: starts the visit now at this position with a new guid; the check-out field stays
     * "null".
     */
    public void saveEngagement(Long distributorId, Double latitude, Double longitude) {
        EngagementUtil.saveEngagement(getApplication(), VisitFor.VISIT_FOR_DISTRIBUTOR.getName(), distributorId,
                System.currentTimeMillis(), longitude, latitude, UUID.randomUUID().toString(), null);
    }

    /**
     * Visit start: keeps the check-in time, position and guid of a visit already pending for this
     * distributor (a new visit starts now at this position), and stores now as the check-out time.
     */
    public void setPendingVisit(Long distributorId, Double latitude, Double longitude) {
        long now = System.currentTimeMillis();
        Long checkIn = now;
        Double startLongitude = longitude;
        Double startLatitude = latitude;
        String guid = UUID.randomUUID().toString();
        List<String> pending = getPendingEngagement();
        if (isEngaged(distributorId) && pending.size() > 5) {
            try {
                Long storedCheckIn = Long.valueOf(pending.get(2));
                Double storedLongitude = Double.valueOf(pending.get(3));
                Double storedLatitude = Double.valueOf(pending.get(4));
                checkIn = storedCheckIn;
                startLongitude = storedLongitude;
                startLatitude = storedLatitude;
                if (!CommonUtil.isEqual(pending.get(5), "null")) {
                    guid = pending.get(5);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        EngagementUtil.saveEngagement(getApplication(), VisitFor.VISIT_FOR_DISTRIBUTOR.getName(), distributorId,
                checkIn, startLongitude, startLatitude, guid, now);
    }

    /**
     * Stores the distributor's last visit and order, e.g. the visit stamped at check-in.
     */
    public void updateDistributor(Distributor distributor) {
        if (distributor == null || distributor.getId() == null) {
            return;
        }
        repository.updateLastVisitAndOrder(distributor.getId(), distributor.getLastVisitDate(),
                distributor.getLastOrderDate(), distributor.getLastOrderAmount());
    }

    /**
     * Clears the pending visit.
     */
    public void reset() {
        PreferenceUtil.remove(getApplication(), "PREF_ENGAGEMENT");
    }
}
