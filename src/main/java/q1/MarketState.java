package q1;

import com.dalveno.generic.dto.MarketDTO;

/**
 * The market the distributor list is showing. A null market means every market.
 */
public class MarketState {

    private MarketDTO market;

    public MarketState() {
    }

    public MarketState(MarketDTO market) {
        this.market = market;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }
}
