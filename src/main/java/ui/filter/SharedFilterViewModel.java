package ui.filter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import model.SiteFilter;

/**
 * Activity-scoped site filter: the filter the site list applies, and the applied and cleared flags
 * that the filter sheet raises. The list resets a flag to false once it has applied the filter.
 */
public class SharedFilterViewModel extends ViewModel {

    private SiteFilter filter;
    private final MutableLiveData<Boolean> filterApplied = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> filterCleared = new MutableLiveData<>(false);

    public SiteFilter getFilter() {
        return filter;
    }

    public void setFilter(SiteFilter filter) {
        this.filter = filter;
    }

    public LiveData<Boolean> getFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(boolean applied) {
        filterApplied.setValue(applied);
    }

    public LiveData<Boolean> getFilterCleared() {
        return filterCleared;
    }

    public void setFilterCleared(boolean cleared) {
        filterCleared.setValue(cleared);
    }
}
