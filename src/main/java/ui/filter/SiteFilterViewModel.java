/*
 * Keeps the filter sheet's working site filter and the approval-status choices, which are built
 * once in the constructor. It also reads site types, regions and categories from VisitRepository
 * on first request. The three status lists share enum order, so one spinner position indexes all
 * of them.
 */
package ui.filter;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.generic.DalveNoApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import entity.Category;
import entity.Region;
import entity.SiteType;

import enums.ApprovalStatus;

import model.SiteFilter;

import repository.VisitRepository;

import util.SpinnerUtils;

/**
 * The filter sheet's working copy of the site filter, the approval statuses it offers (keys, shown
 * names and values, in one order) and the site types, regions and categories stored on the device.
 */
public class SiteFilterViewModel extends AndroidViewModel {

    private final MutableLiveData<SiteFilter> filter = new MutableLiveData<>();
    /**
     * The lists are in enum declaration order, and statusKeys and statusNames are filled in that
     * same order, so index i refers to one status in all three.
     */
    private final List<ApprovalStatus> statuses = Arrays.asList(ApprovalStatus.values());
    private final List<String> statusKeys = new ArrayList<>();
    private final List<String> statusNames = new ArrayList<>();
    private final VisitRepository repository;
    private LiveData<List<SiteType>> siteTypes;
    private LiveData<List<Region>> regions;
    private LiveData<List<Category>> categories;

    public SiteFilterViewModel(@NonNull Application application) {
        super(application);
        // The application must be a DalveNoApplication, or this cast throws ClassCastException.
        this.repository = VisitRepository.getInstance(((DalveNoApplication) application).getDatabase());
        for (ApprovalStatus status : statuses) {
            statusKeys.add(status.name());
            // getDisplayName returns the enum name unchanged, so each shown name currently equals
            // its key.
            statusNames.add(SpinnerUtils.getDisplayName(application, status.name()));
        }
    }

    /**
     * It is returned as MutableLiveData, so callers can also write the filter directly.
     */
    public MutableLiveData<SiteFilter> getFilter() {
        return filter;
    }

    /**
     * LiveData.setValue must run on the main thread.
     */
    public void setFilter(SiteFilter siteFilter) {
        filter.setValue(siteFilter);
    }

    public List<ApprovalStatus> getStatuses() {
        return statuses;
    }

    public List<String> getStatusKeys() {
        return statusKeys;
    }

    public List<String> getStatusNames() {
        return statusNames;
    }

    public LiveData<List<SiteType>> getSiteTypes() {
        // The repository is queried once; later calls return the same LiveData, so repeated
        // observers share one query.
        if (siteTypes == null) {
            siteTypes = repository.getSiteTypes();
        }
        return siteTypes;
    }

    public LiveData<List<Region>> getRegions() {
        if (regions == null) {
            regions = repository.getRegions();
        }
        return regions;
    }

    public LiveData<List<Category>> getCategories() {
        if (categories == null) {
            categories = repository.getCategories();
        }
        return categories;
    }
}
