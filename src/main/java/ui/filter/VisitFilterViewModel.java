/*
 * Backs a visit list: it holds a caller-set location, radius, project-id filter and page index,
 * plus permission and feature flags read once at construction. applyFilter turns a SiteFilter into
 * repository query arguments and swaps the LiveData source feeding resultMediator, which callers
 * observe through getResultMediator. Helper methods sort visits by name or by distance from the
 * stored location, filter them by project ids, and filter, collect ids from or count visits
 * through VisitFilterUtils with today's date. getWorkScheduleProjectIds lazily maps a stored
 * work-schedule record to a set of project ids.
 */
package ui.filter;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import helper.ActionPermissions;
import helper.FeatureFlags;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.microservice.WorkScheduleDto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import repository.ActivityRepository;
import repository.LocalDatabase;
import repository.VisitRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import enums.ActionKey;
import enums.ApprovalStatus;
import enums.FeatureKey;

import model.SiteFilter;

import util.CommonUtil;
import util.DateUtil;
import util.GeoUtils;
import util.VisitFilterUtils;

import entity.OrderItem;
import entity.Visit;
import entity.WorkScheduleRecord;

public class VisitFilterViewModel extends AndroidViewModel {
    /**
     * Latitude and longitude are null until set. While either is null, distance sorting is skipped
     * and hasLocationFilter is false.
     */
    private Double latitude;
    private Double longitude;
    private Double radius;
    /**
     * This flag and engagementCreateAllowed are both read from the same permission key.
     */
    private boolean projectEngagementAllowed;
    private boolean engagementCreateAllowed;
    private boolean visitSummaryAddable;
    private boolean saveEngagement;
    private boolean checkInImageRequired;
    /**
     * Null until loadActivities runs.
     */
    private LiveData<List<OrderItem>> items;
    private VisitRepository repository;
    private LiveData<Integer> itemCount;
    /**
     * Remembered so the next applyFilter can detach it from the mediator.
     */
    private LiveData<List<Visit>> visitSource;
    private MediatorLiveData<List<Visit>> resultMediator;
    /**
     * Null means no project restriction; the setters never store an empty set.
     */
    private Set<Long> projectIdFilter;
    private int pageIndex;
    /**
     * Built on the first getter call and reused afterwards.
     */
    private LiveData<Set<Long>> workScheduleProjectIds;

    public VisitFilterViewModel(@NonNull Application application) {
        // Requires the application to be a DalveNoApplication, because the cast supplies the
        // database for the repository.
        this(application, VisitRepository.getInstance(((DalveNoApplication) application).getDatabase()));
    }

    /**
     * Lets a caller supply the repository directly.
     */
    VisitFilterViewModel(
        @NonNull Application application,
        VisitRepository repository
    ) {
        super(application);
        this.pageIndex = 0;
        this.resultMediator = new MediatorLiveData<>();
        this.repository = repository;
        this.itemCount = repository.getCount();
        loadPermissions(application.getApplicationContext());
        loadSettingFlags(application.getApplicationContext());
    }

    private void loadSettingFlags(Context context) {
        this.visitSummaryAddable = FeatureFlags.isEnabled(context, FeatureKey.VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT);
        // Falls back to false when the flag is not configured.
        this.saveEngagement = FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, false);
        this.checkInImageRequired = FeatureFlags.isEnabled(context, FeatureKey.CHECK_IN_IMAGE_REQUIRED);
    }

    private void loadPermissions(Context context) {
        this.projectEngagementAllowed =
                ActionPermissions.hasPermission(context, ActionKey.CREATE_PROJECT_ENGAGEMENT);
        this.engagementCreateAllowed =
                ActionPermissions.hasPermission(context, ActionKey.CREATE_PROJECT_ENGAGEMENT);
    }

    /**
     * Null visits and null names compare as the empty string, so they sort first. The comparison
     * ignores case, so "alpha" comes before "Beta".
     */
    private static int compareByName(Visit visit1, Visit visit2) {
        String name1 =
                (visit1 != null && visit1.getName() != null) ? visit1.getName()
                        : "";
        String name2 =
                (visit2 != null && visit2.getName() != null) ? visit2.getName()
                        : "";
        return name1.compareToIgnoreCase(name2);
    }

    /**
     * Visits without a distance sort after every located visit, and two such visits compare equal.
     * For example, distances 3.0, null and 1.2 sort as 1.2, 3.0, null.
     */
    private int compareByDistance(Visit visit1, Visit visit2) {
        Double distanceFromVisit1 = distanceOf(visit1);
        Double distanceFromVisit2 = distanceOf(visit2);
        if (distanceFromVisit1 == null && distanceFromVisit2 == null) {
            return 0;
        } else if (distanceFromVisit1 == null) {
            return 1;
        } else if (distanceFromVisit2 == null) {
            return -1;
        }
        return distanceFromVisit1.compareTo(distanceFromVisit2);
    }

    /**
     * Parses the record value as a JSON list of WorkScheduleDto and merges the non-null project
     * ids of every entry into one set, so duplicates collapse. A null record, a blank value, an
     * empty list or a parse exception yields the set built so far, which is empty in all but the
     * last case.
     */
    private static Set<Long> parseProjectIds(WorkScheduleRecord workScheduleRecord) {
        Set<Long> projectIds = new HashSet<>();
        if (workScheduleRecord == null || CommonUtil.isBlank(workScheduleRecord.getValue())) {
            return projectIds;
        }
        try {
            List<WorkScheduleDto> workSchedules = new Gson().fromJson(
                    workScheduleRecord.getValue(),
                    new TypeToken<List<WorkScheduleDto>>() {
                    }.getType());
            if (!CommonUtil.isNotEmpty(workSchedules)) {
                return projectIds;
            }
            for (WorkScheduleDto workSchedule : workSchedules) {
                if (workSchedule == null) {
                    continue;
                }
                if (CommonUtil.isNotEmpty(workSchedule.getProjectIds())) {
                    for (Long projectId : workSchedule.getProjectIds()) {
                        if (projectId != null) {
                            projectIds.add(projectId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectIds;
    }

    /**
     * Returns null when the visit or either of its coordinates is missing. The coordinates are
     * passed in the order visit latitude, stored latitude, visit longitude, stored longitude.
     */
    private Double distanceOf(Visit visit) {
        return (visit == null || CommonUtil.isAnyNull(visit.getLatitude(), visit.getLongitude()))
                ? null
                : CommonUtil.calculateDistance(
                visit.getLatitude(),
                latitude,
                visit.getLongitude(),
                longitude
        );
    }

    public boolean isEngagementCreateAllowed() {
        return engagementCreateAllowed;
    }

    public boolean isVisitSummaryAddable() {
        return visitSummaryAddable;
    }

    public boolean isCheckInImageRequired() {
        return checkInImageRequired;
    }

    /**
     * Needs both coordinates; the radius is not checked here.
     */
    public boolean hasLocationFilter() {
        return !CommonUtil.isAnyNull(latitude, longitude);
    }

    public boolean isWithinRadius(Visit visit) {
        // A null visit passes null coordinates, and the summary feature flag is forwarded as the
        // last argument.
        return GeoUtils.isWithinRange(
                radius,
                visit != null ? visit.getLatitude() : null,
                visit != null ? visit.getLongitude() : null,
                latitude,
                longitude,
                visitSummaryAddable
        );
    }

    /**
     * Applies the chosen {@link SiteFilter}.
     * Replaces any previous source registered on the result mediator and
     * re-wires it.
     */
    public void applyFilter(SiteFilter filter) {
        // A null filter leaves the current source and results unchanged.
        if (filter == null) {
            return;
        }
        String approvalStatusStr = filter.getApprovalStatus();
        // The status string yields two query arguments: isApproved from ApprovalStatus, and a
        // waiting flag that is true only when the string equals WAITING_FOR_APPROVAL's name.
        Boolean isApproved = ApprovalStatus.getIsApprovedFromApprovalStatus(approvalStatusStr);
        Boolean isWaitingForApproval =
                CommonUtil.isEqual(approvalStatusStr, ApprovalStatus.WAITING_FOR_APPROVAL.name());
        Long siteTypeId =
                (filter.getSiteType() != null) ? filter.getSiteType().getId() : null;
        Long regionId =
                (filter.getRegion() != null) ? filter.getRegion().getId() : null;
        Long categoryId =
                (filter.getCategory() != null) ? filter.getCategory().getId() : null;
        Long projectId =
                (filter.getProject() != null) ? filter.getProject().getId() : null;
        // Removing the old source first stops the results of a previous query from still
        // overwriting the mediator.
        if (this.visitSource != null) {
            this.resultMediator.removeSource(this.visitSource);
        }
        this.visitSource = repository.getVisits(isApproved, isWaitingForApproval, siteTypeId, regionId, categoryId, projectId);
        // Every emission of the new query is forwarded unchanged to observers of the mediator.
        this.resultMediator.addSource(this.visitSource, this.resultMediator::setValue);
    }

    /**
     * Loads the activity list into {@link #items}.
     */
    public void loadActivities() {
        DalveNoApplication application = (DalveNoApplication) getApplication();
        // Each call replaces the LiveData, so observers of an earlier instance do not receive the
        // new one.
        items = ActivityRepository.getInstance(application.getDatabase()).getAll();
    }

    public void saveSchedule(Long scheduleId) {
        // Both dates of the schedule are set to the same string for today.
        String date = DateUtil.getToday();
        repository.updateDates(scheduleId, date, date);
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public void setProjectIdFilter(long[] projectIds) {
        // A null or empty array clears the filter. Otherwise the ids are boxed into a fresh set,
        // so {4, 4, 7} becomes {4, 7}.
        if (projectIds == null || projectIds.length == 0) {
            this.projectIdFilter = null;
            return;
        }
        this.projectIdFilter = new HashSet<>();
        for (long id : projectIds) {
            this.projectIdFilter.add(id);
        }
    }

    /**
     * Sets the project ids directly from an already-typed Set.
     * Pass {@code null} or an empty set to clear the filter.
     */
    public void setProjectIdSet(Set<Long> ids) {
        // The HashSet copy keeps later changes to the caller's set out of the filter.
        this.projectIdFilter = CommonUtil.isEmpty(ids) ? null : new HashSet<>(ids);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Sorts the provided visits by name, ignoring case.
     *
     * @param visits The list of visits to sort. May be null.
     * @return A new sorted list.
     */
    public List<Visit> sortByName(List<Visit> visits) {
        // The input is copied first, so it is never reordered, and null input yields an empty
        // list.
        List<Visit> sortedList = new ArrayList<>();
        if (visits != null) {
            sortedList.addAll(visits);
        }
        Collections.sort(sortedList, VisitFilterViewModel::compareByName);
        return sortedList;
    }

    /**
     * Sorts the provided visits by distance from the set location.
     * If location is not available, returns the list unsorted.
     *
     * @param visits The list of visits to sort.
     * @return A new sorted list.
     */
    public List<Visit> sortByDistance(List<Visit> visits) {
        // Without a full location, the copy is returned in input order.
        List<Visit> sortedList = new ArrayList<>();
        if (visits != null) {
            sortedList.addAll(visits);
        }
        if (CommonUtil.isAnyNull(latitude, longitude)) {
            return sortedList;
        }
        Collections.sort(sortedList, this::compareByDistance);
        return sortedList;
    }

    /**
     * Filters visits by the currently selected {@code projectIdFilter}.
     * Returns the input list unchanged when no filter is active.
     */
    public List<Visit> filterByProjectIds(List<Visit> visits) {
        // With no active filter or null input, the same list reference is returned. Otherwise a
        // new list keeps only non-null visits whose project id is in the set. For example, with
        // filter {4, 7}, visits with projects 4, 5 and null keep only the first.
        if (CommonUtil.isEmpty(projectIdFilter) || visits == null) {
            return visits;
        }
        List<Visit> filteredVisits = new ArrayList<>();
        for (Visit visit : visits) {
            if (visit == null) {
                continue;
            }
            if (projectIdFilter.contains(visit.getProjectId())) {
                filteredVisits.add(visit);
            }
        }
        return filteredVisits;
    }

    /**
     * Filters visits via {@link VisitFilterUtils} using today's date.
     *
     * @param items    Input list of visits.
     * @return Filtered list.
     */
    public List<Visit> filterByMode(List<Visit> items, boolean isTodays) {
        // Today's date is read on each call.
        String today = DateUtil.getToday();
        return VisitFilterUtils.filterByMode(items, isTodays, today);
    }

    /**
     * Collects ids from the visits via {@link VisitFilterUtils} using today's date.
     */
    public List<Long> collectProjectIds(List<Visit> visits, Long projectId) {
        String today = DateUtil.getToday();
        return VisitFilterUtils.collectProjectIds(visits, projectId, today);
    }

    /**
     * Counts visits that pass the daily filter logic.
     */
    public int countMatching(List<Visit> visits) {
        String today = DateUtil.getToday();
        return VisitFilterUtils.countMatching(visits, today);
    }

    /**
     * Convenience: true when a project filter is currently active.
     */
    public boolean hasProjectIdFilter() {
        // False both for a null filter and for an empty one.
        return CommonUtil.isNotEmpty(projectIdFilter);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getRadius() {
        return radius;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public LiveData<List<OrderItem>> getItems() {
        return items;
    }

    public boolean isProjectEngagementAllowed() {
        return projectEngagementAllowed;
    }

    public LiveData<List<Visit>> getResultMediator() {
        return resultMediator;
    }

    public Long getPendingProjectId(List<String> engagementFields) {
        return GeoUtils.getPendingProjectId(engagementFields);
    }

    public NavigationTarget getNavigationTarget() {
        // The summary feature flag alone decides the navigation path.
        return visitSummaryAddable
                ? NavigationTarget.NAVIGATE_TO_VISIT_ADD
                : NavigationTarget.CONFIRM_AND_SUBMIT;
    }

    public LiveData<Set<Long>> getWorkScheduleProjectIds() {
        // The source is looked up by a fixed key. Transformations.map reparses on each new record
        // emission, so the id set follows changes to the stored record.
        if (workScheduleProjectIds == null) {
            DalveNoApplication application = (DalveNoApplication) getApplication();
            LiveData<WorkScheduleRecord> source =
                    LocalDatabase.getInstance(application.getDatabase())
                            .getByKey("WORK_SCHEDULE_OF_TODAY_DATE_AND_TIME");
            this.workScheduleProjectIds =
                    Transformations.map(source, VisitFilterViewModel::parseProjectIds);
        }
        return workScheduleProjectIds;
    }

    public SaveMode getSaveMode() {
        // When the save-engagement flag is off or not configured, uploads happen instantly.
        return saveEngagement
                ? SaveMode.SAVE_LOCAL_AND_SCHEDULE_WORKER
                : SaveMode.UPLOAD_INSTANTLY;
    }
}
