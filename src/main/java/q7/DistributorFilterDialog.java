/*
 * Fills a single-choice list whose rows match the markets field position for position, so a
 * clicked position indexes straight into that field. The view model is taken from the activity, so
 * the chosen market and the refresh flag are shared with the screen that opened the sheet. The
 * market list is observed for the view's lifetime, and each emission rebuilds the rows and checks
 * the current market again.
 */
package q7;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.navanaWelding.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import q1.MarketState;

import repository.DistributorRepository;

import util.CommonUtil;

/**
 * Bottom sheet of the distributor list's market filter: "All markets" and the markets of the stored
 * distributors. Choosing one puts it into the session's MarketState and raises the refresh flag, on
 * which the list reloads for that market.
 */
public class DistributorFilterDialog extends BottomSheetDialogFragment {

    private SessionViewModel sessionViewModel;
    private ListView marketList;
    /**
     * Index 0 is null, the "All markets" entry.
     */
    private final List<MarketDTO> markets = new ArrayList<>();

    public static DistributorFilterDialog newInstance() {
        return new DistributorFilterDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_distributor_filter_vm, container, false);
        marketList = view.findViewById(R.id.distributor_filter_list_vm);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionViewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
        marketList.setOnItemClickListener((parent, itemView, position, id) -> onMarketChosen(position));
        DistributorRepository.getInstance(((DalveNoApplication) requireActivity().getApplication()).getDatabase())
                .getMarkets()
                .observe(getViewLifecycleOwner(), this::showMarkets);
    }

    /**
     * Rebuilds the rows from scratch on each emission. The checked row is found by comparing ids,
     * so a market with the same id still matches even when it is a different object. With no
     * current market or no match, row 0 ("All markets") stays checked. For example, current id 7
     * and data [id 3, id 7] give markets [null, 3, 7] and check row 2.
     */
    private void showMarkets(List<MarketDTO> data) {
        Context context = requireContext();
        markets.clear();
        markets.add(null);
        if (data != null) {
            markets.addAll(data);
        }
        MarketState state = sessionViewModel.getMarketState();
        MarketDTO current = state != null ? state.getMarket() : null;
        List<String> names = new ArrayList<>();
        int checked = 0;
        for (int i = 0; i < markets.size(); i++) {
            MarketDTO market = markets.get(i);
            names.add(market == null ? context.getString(R.string.distributor_filter_all_markets_vm) : market.getMarketName());
            if (market != null && current != null && CommonUtil.isEqual(market.getId(), current.getId())) {
                checked = i;
            }
        }
        marketList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        marketList.setItemChecked(checked, true);
    }

    /**
     * Creates a MarketState and stores it on the session when there is none yet, so the choice is
     * kept. Position 0 stores null, which means every market. The market is set before the flag is
     * raised, so the reload that the flag starts reads the new market.
     */
    private void onMarketChosen(int position) {
        MarketState state = sessionViewModel.getMarketState();
        if (state == null) {
            state = new MarketState();
            sessionViewModel.setMarketState(state);
        }
        state.setMarket(markets.get(position));
        sessionViewModel.setRefreshRequest(true);
        dismiss();
    }
}
