package ui.filter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped flag asking the site details screen to load its site again, raised after the
 * site's approval or location changed. The details screen observes it as getLoading and resets it.
 */
public class SharedViewModel extends ViewModel {

    private final MutableLiveData<Boolean> refreshRequested = new MutableLiveData<>(false);

    public LiveData<Boolean> getLoading() {
        return refreshRequested;
    }

    public void setRefreshRequested(boolean refresh) {
        refreshRequested.setValue(refresh);
    }
}
