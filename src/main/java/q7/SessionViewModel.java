package q7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import q1.MarketState;

/**
 * Activity-scoped state shared by the distributor list and its filter sheet: the chosen market, and
 * the refresh and sync flags. A flag is raised with true and reset to false by the observer that
 * handles it.
 */
public class SessionViewModel extends ViewModel {

    private MarketState marketState;
    private final MutableLiveData<Boolean> refreshFlag = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> syncFlag = new MutableLiveData<>(false);

    public MarketState getMarketState() {
        return marketState;
    }

    public void setMarketState(MarketState marketState) {
        this.marketState = marketState;
    }

    public LiveData<Boolean> getRefreshFlag() {
        return refreshFlag;
    }

    public void setRefreshRequest(boolean refresh) {
        refreshFlag.setValue(refresh);
    }

    public LiveData<Boolean> getSyncFlag() {
        return syncFlag;
    }

    public void setSyncRequest(boolean sync) {
        syncFlag.setValue(sync);
    }
}
