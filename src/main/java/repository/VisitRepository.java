package repository;

import androidx.lifecycle.LiveData;

import com.dalveno.generic.database.AppDatabase;
import com.dalveno.generic.database.SiteFilterDao;
import com.dalveno.generic.database.VisitDao;
import com.dalveno.generic.dto.ProjectDTO;
import com.dalveno.generic.dto.ProjectLastVisitOrderDto;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import entity.Category;
import entity.Region;
import entity.SiteType;
import entity.Visit;
import enums.ApprovalStatus;

/**
 * The stored project sites and the site filter's lists. Reads are LiveData from the DAOs, so
 * screens follow every change; writes run on AppDatabase's write thread.
 */
public class VisitRepository {

	private static VisitRepository instance;

	private final AppDatabase database;
	private final VisitDao visitDao;
	private final SiteFilterDao siteFilterDao;

	private VisitRepository(AppDatabase database) {
		this.database = database;
		this.visitDao = database.visitDao();
		this.siteFilterDao = database.siteFilterDao();
	}

	/**
	 * One repository per database; a different database (a test's) gets a new one.
	 */
	public static synchronized VisitRepository getInstance(AppDatabase database) {
		if (instance == null || instance.database != database) {
			instance = new VisitRepository(database);
		}
		return instance;
	}

	public LiveData<Visit> getById(Long id) {
		return visitDao.getById(id);
	}

	public LiveData<String> getAddress(Long id) {
		return visitDao.getAddress(id);
	}

	public LiveData<Integer> getCount() {
		return visitDao.getCount();
	}

	/**
	 * Every null argument means no filter on that part. isWaitingForApproval true asks for the sites
	 * waiting for approval whatever isApproved says; otherwise isApproved true or false asks for the
	 * approved or the rejected ones.
	 */
	public LiveData<List<Visit>> getVisits(Boolean isApproved, Boolean isWaitingForApproval,
			Long siteTypeId, Long regionId, Long categoryId, Long projectId) {
		String approvalStatus = null;
		if (Boolean.TRUE.equals(isWaitingForApproval)) {
			approvalStatus = ApprovalStatus.WAITING_FOR_APPROVAL.name();
		} else if (isApproved != null) {
			approvalStatus = isApproved ? ApprovalStatus.APPROVED.name() : ApprovalStatus.REJECTED.name();
		}
		return visitDao.getVisits(approvalStatus, siteTypeId, regionId, categoryId, projectId);
	}

	/**
	 * Stores the visit's day range of the project's site (the view model passes today twice).
	 */
	public void updateDates(Long projectId, String startDate, String endDate) {
		AppDatabase.getWriteExecutor().execute(() -> visitDao.updateDates(projectId, startDate, endDate));
	}

	/**
	 * Empties the table before a server sync, so the list is rebuilt from the server's reply only.
	 */
	public void clearVisits() {
		AppDatabase.getWriteExecutor().execute(visitDao::deleteAll);
	}

	public void saveProject(ProjectDTO project) {
		List<ProjectDTO> projects = new ArrayList<>();
		projects.add(project);
		saveProjects(projects);
	}

	/**
	 * Inserts or replaces the sites. The day the market's last visits were fetched is kept (the
	 * server does not know it), and a project that comes without a visit date keeps the stored one,
	 * so a visit made on this device still shows.
	 */
	public void saveProjects(List<ProjectDTO> projects) {
		if (projects == null) {
			return;
		}
		AppDatabase.getWriteExecutor().execute(() -> database.runInTransaction(() -> {
			List<Visit> visits = new ArrayList<>();
			for (ProjectDTO project : projects) {
				if (project == null || project.getId() == null) {
					continue;
				}
				Visit visit = toVisit(project);
				Visit stored = visitDao.findById(project.getId());
				if (stored != null) {
					visit.setVisitOrderDate(stored.getVisitOrderDate());
					if (visit.getVisitDate() == null) {
						visit.setVisitDate(stored.getVisitDate());
						visit.setVisitEndDate(stored.getVisitEndDate());
					}
				}
				visits.add(visit);
			}
			visitDao.insertAll(visits);
		}));
	}

	/**
	 * Stores one market's last visits: the market's sites are marked as fetched today (so the list
	 * does not ask again today, VisitFilterUtils.collectProjectIds), and each entry's project takes
	 * the entry's visit date unless a later date is stored.
	 */
	public void saveVisitOrder(Long marketId, String today, List<ProjectLastVisitOrderDto> content) {
		AppDatabase.getWriteExecutor().execute(() -> database.runInTransaction(() -> {
			visitDao.updateVisitOrderDate(marketId, today);
			if (content == null) {
				return;
			}
			for (ProjectLastVisitOrderDto order : content) {
				if (order != null && order.getProjectId() != null && order.getVisitDate() != null) {
					visitDao.updateVisitDate(order.getProjectId(), order.getVisitDate());
				}
			}
		}));
	}

	public LiveData<List<SiteType>> getSiteTypes() {
		return siteFilterDao.getSiteTypes();
	}

	public LiveData<List<Region>> getRegions() {
		return siteFilterDao.getRegions();
	}

	public LiveData<List<Category>> getCategories() {
		return siteFilterDao.getCategories();
	}

	public void saveSiteTypes(List<SiteType> siteTypes) {
		AppDatabase.getWriteExecutor().execute(() -> siteFilterDao.insertSiteTypes(siteTypes));
	}

	public void saveRegions(List<Region> regions) {
		AppDatabase.getWriteExecutor().execute(() -> siteFilterDao.insertRegions(regions));
	}

	public void saveCategories(List<Category> categories) {
		AppDatabase.getWriteExecutor().execute(() -> siteFilterDao.insertCategories(categories));
	}

	private static Visit toVisit(ProjectDTO project) {
		Gson gson = new Gson();
		Visit visit = new Visit();
		visit.setId(project.getId());
		visit.setProjectId(project.getId());
		visit.setName(project.getName());
		visit.setCode(project.getCode());
		visit.setAddress(project.getAddress());
		visit.setContactPerson(project.getContactPerson());
		visit.setPhone(project.getPhone());
		visit.setOwner(project.getOwner());
		visit.setDescription(project.getDescription());
		visit.setType(project.getType());
		visit.setStatus(project.getStatus());
		visit.setApprovalStatus(project.getApprovalStatus());
		visit.setLatitude(project.getLatitude());
		visit.setLongitude(project.getLongitude());
		visit.setImage(project.getImage());
		visit.setImageUrl(project.getImageUrl());
		visit.setLink(project.getLink());
		visit.setSiteTypeId(project.getSiteTypeId());
		visit.setRegionId(project.getRegionId());
		visit.setCategoryId(project.getCategoryId());
		visit.setMarketId(project.getMarketId());
		visit.setVisitDate(project.getVisitDate());
		visit.setProjectValuesJson(project.getProjectValues() == null ? null : gson.toJson(project.getProjectValues()));
		visit.setProductsJson(project.getProducts() == null ? null : gson.toJson(project.getProducts()));
		return visit;
	}
}
