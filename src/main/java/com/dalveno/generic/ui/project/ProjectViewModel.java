/*
 * Holds the state of a project screen. At construction it loads site and address LiveData by
 * project id and reads feature flags and action permissions once, so later changes to them are not
 * seen. updateMaxDistance takes the smallest allowed distance of the engagement activities and then
 * runs validateSave, which passes the permission flag, that limit, the site coordinates and the
 * preferred engagement codes to GeoUtils.canSave and
 * posts the answer to saveResult. The nested factory exists because an AndroidViewModel with a
 * project id cannot be built by the default provider.
 */
package com.dalveno.generic.ui.project;

import android.app.Application;
import android.content.Context;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import helper.ActionPermissions;
import helper.FeatureFlags;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProjectValueDTO;

import repository.ActivityRepository;
import repository.VisitRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import enums.ActionKey;
import enums.FeatureKey;

import ui.filter.NavigationTarget;
import ui.filter.SaveMode;

import util.CommonUtil;
import util.GeoUtils;
import util.PreferenceUtil;

import entity.OrderItem;
import entity.Visit;

public class ProjectViewModel extends AndroidViewModel {

	/**
	 * The site's "lat, long" text, posted by updateAddress.
	 */
	private final MutableLiveData<String> locationText = new MutableLiveData<>();
	private final MutableLiveData<Boolean> saveResult = new MutableLiveData<>();

	/**
	 * Null until updateMaxDistance runs; calling validateSave earlier passes a null limit.
	 */
	private Double maxDistance;
	private Double latitude;
	private Double longitude;
	private ObservableField<Double> totalDistance = new ObservableField<>();
	/**
	 * Set only through setSiteLocation, and kept apart from latitude/longitude; only this pair
	 * feeds validateSave.
	 */
	private Double siteLatitude;
	private Double siteLongitude;
	private List<ProjectValueDTO> projectValues = new ArrayList<>();

	private VisitRepository projectRepository;
	private LiveData<Visit> siteLiveData;
	private LiveData<String> addressLiveData;
	/**
	 * Null until loadActivities is called.
	 */
	private LiveData<List<OrderItem>> activitiesLiveData;

	private boolean visitSummaryEnabled;
	private boolean saveEngagementEnabled;
	private boolean checkInImageRequired;
	private boolean createProjectEngagementEnabled;
	private boolean createEngagementEnabled;
	private boolean createVisitEnabled;

	/**
	 * @param application the application instance
	 * @param projectId the project ID
	 */
	public ProjectViewModel(Application application, Long projectId) {
		// The cast requires the Application to be a DalveNoApplication, otherwise it throws
		// ClassCastException.
		this(application, projectId, VisitRepository.getInstance(((DalveNoApplication) application).getDatabase()));
	}

	/**
	 * @param application the application instance
	 * @param projectId the project ID
	 * @param projectRepository the repository
	 */
	public ProjectViewModel(Application application, Long projectId,
			VisitRepository projectRepository) {
		// Lets a caller pass its own repository while still loading flags and permissions.
		this(application, projectId, projectRepository, false);
	}

	/**
	 * @param application the application instance
	 * @param projectId the project ID
	 * @param projectRepository the repository
	 * @param skip if true, skips loading feature flags and permissions
	 */
	protected ProjectViewModel(Application application, Long projectId,
			VisitRepository projectRepository, boolean skip) {
		// With skip true, all six flags keep their default of false. The site and the address are
		// both looked up by the same projectId.
		super(application);
		this.projectRepository = projectRepository;
		siteLiveData = this.projectRepository.getById(projectId);
		addressLiveData = VisitRepository.getInstance(((DalveNoApplication) application).getDatabase())
				.getAddress(projectId);
		if (!skip) {
			loadActionPermissions(application.getApplicationContext());
			loadFeatureFlags(application.getApplicationContext());
		}
	}

	/**
	 * Loads feature flags
	 */
	private void loadFeatureFlags(Context context) {
		this.visitSummaryEnabled = FeatureFlags.isEnabled(context,
				FeatureKey.VISIT_SUMMARY_CAN_BE_ADDED_WITH_ENGAGEMENT);
		// An unset SAVE_ENGAGEMENT flag counts as false, which makes getSaveAction default to
		// UPLOAD_INSTANTLY.
		this.saveEngagementEnabled = FeatureFlags.isEnabledOrDefault(context, FeatureKey.SAVE_ENGAGEMENT, false);
		this.checkInImageRequired = FeatureFlags.isEnabled(context, FeatureKey.CHECK_IN_IMAGE_REQUIRED);
	}

	/**
	 * Loads action permissions
	 */
	private void loadActionPermissions(Context context) {
		// createProjectEngagementEnabled is the flag that validateSave passes to GeoUtils.canSave.
		this.createProjectEngagementEnabled = ActionPermissions.hasPermission(context,
				ActionKey.CREATE_PROJECT_ENGAGEMENT);
		this.createEngagementEnabled = ActionPermissions.hasPermission(context,
				ActionKey.CREATE_PROJECT_ENGAGEMENT);
		this.createVisitEnabled = ActionPermissions.hasPermission(context,
				ActionKey.CREATE_VISIT);
	}

	public void updateMaxDistance(List<OrderItem> items, Long projectId) {
		this.maxDistance = GeoUtils.parseRadius(items);
		validateSave(projectId);
	}

	/**
	 * The project id is passed on each call rather than stored in the model.
	 */
	public void validateSave(Long projectId) {
		boolean isValidSave = GeoUtils.canSave(createProjectEngagementEnabled, maxDistance,
				siteLatitude, siteLongitude, getPreferredEngagements(), projectId);
		postSaveResult(isValidSave);
	}

	public void postSaveResult(Boolean result) {
		saveResult.setValue(result);
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLocationText(String locationText) {
		this.locationText.setValue(locationText);
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setProjectValues(List<ProjectValueDTO> projectValues) {
		this.projectValues = projectValues;
	}

	public void setSiteLocation(Double siteLatitude, Double siteLongitude) {
		this.siteLatitude = siteLatitude;
		this.siteLongitude = siteLongitude;
	}

	protected List<String> getPreferredEngagements() {
		// The preference holds comma-separated codes, so "A,B" becomes ["A", "B"]. A missing
		// preference gives null, which is passed to canSave as is. The list from Arrays.asList has
		// a fixed size.
		String codes = PreferenceUtil.getString(getApplication(), "PREF_ENGAGEMENT", null);
		return codes == null ? null : Arrays.asList(codes.split(","));
	}

	public Double getLatitude() {
		return latitude;
	}

	public LiveData<String> getLocationText() {
		return locationText;
	}

	public Double getLongitude() {
		return longitude;
	}

	public LiveData<String> getAddressLiveData() {
		return addressLiveData;
	}

	public Double getMaxDistance() {
		return maxDistance;
	}

	public List<ProjectValueDTO> getProjectValues() {
		return projectValues;
	}

	public LiveData<Visit> getSiteLiveData() {
		return siteLiveData;
	}

	/**
	 * The flag is read once at construction, so the target does not change for the life of the
	 * model.
	 */
	public NavigationTarget getNextAction() {
		return visitSummaryEnabled ? NavigationTarget.NAVIGATE_TO_VISIT_ADD
				: NavigationTarget.CONFIRM_AND_SUBMIT;
	}

	public SaveMode getSaveAction() {
		return saveEngagementEnabled ? SaveMode.SAVE_LOCAL_AND_SCHEDULE_WORKER
				: SaveMode.UPLOAD_INSTANTLY;
	}

	public LiveData<List<OrderItem>> getActivitiesLiveData() {
		return activitiesLiveData;
	}

	public LiveData<Boolean> getSaveResult() {
		return saveResult;
	}

	public boolean isCreateVisitEnabled() {
		return createVisitEnabled;
	}

	public boolean isCheckInImageRequired() {
		return checkInImageRequired;
	}

	public boolean isVisitSummaryEnabled() {
		return visitSummaryEnabled;
	}

	/**
	 * Loads the engagement activities.
	 */
	public void loadActivities() {
		// Each call replaces the LiveData instance, so observers must re-observe getActivitiesLiveData
		// after calling this.
		ActivityRepository activityRepository =
				ActivityRepository.getInstance(((DalveNoApplication) getApplication()).getDatabase());
		activitiesLiveData = activityRepository.getAll();
	}

	public void updateAddress(Visit site) {
		String address = null;
		// Text is built only when both coordinates exist; latitude 23.8 and longitude 90.4 give
		// "23.8, 90.4". Otherwise null is posted, which clears the previous value.
		if (site != null && !CommonUtil.isAnyNull(site.getLatitude(), site.getLongitude())) {
			address = site.getLatitude() + ", " + site.getLongitude();
		}
		setLocationText(address);
	}

	public static class ProjectViewModelFactory extends ViewModelProvider.NewInstanceFactory {
		private final Application application;
		private Long projectId;

		public ProjectViewModelFactory(Application application, Long projectId) {
			this.application = application;
			this.projectId = projectId;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			// Always builds a ProjectViewModel whatever class is requested, so the factory fits
			// only ProjectViewModel.class.
			return (T) new ProjectViewModel(application, projectId);
		}
	}
}
