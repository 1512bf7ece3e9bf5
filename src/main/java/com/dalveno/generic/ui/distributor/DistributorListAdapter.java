/*
 * Shows distributors as RecyclerView rows and turns row taps into check-ins, engagements, order
 * history, order entry and detail navigation. onBindViewHolder fills each row from its
 * Distributor, then bind helpers ask DistributorRules which buttons to show and how to tint them,
 * using the position last given to setLocation. checkIn validates a check-in but leaves the actual
 * work to the OnCheckInListener. recordCheckIn then stores the engagement, stamps the visit time
 * and, when the add-order path set its flag, opens order entry. The filter scores
 * sourceDistributors against the typed words and republishes the ranked result through setItems.
 */
package com.dalveno.generic.ui.distributor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import c2.DistanceCalculator;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.order.OrderListActivity;
import com.dalveno.navanaWelding.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import p1.DistanceItem;
import model.MenuItem2;

import util.CommonUtil;
import util.DateUtil;
import util.NumberFormatUtil;
import util.SpinnerUtils;

import entity.Distributor;

import mapper.DistributorMapper;

import y1.ItemDistributorListBinding;

/**
 * Distributor list with ranked search. sourceDistributors holds the full set given to
 * setDistributors and is what the filter searches. distributors holds the rows currently shown.
 */
public class DistributorListAdapter extends RecyclerView.Adapter<DistributorListAdapter.DistributorViewHolder> implements Filterable {

    private OnEngagementRequestListener actionListener;
    private final Context context;
    private final DistributorRules rules;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private DistributorFilter filter;
    /**
     * Rows currently shown. setItems replaces this list as a whole, either from setDistributors or
     * from a published filter result.
     */
    private List<Distributor> distributors = new ArrayList<>();
    private List<Distributor> sourceDistributors = new ArrayList<>();
    /**
     * The user's current position, used for distance text, button tints and check-in checks. It
     * starts at 0.0, so the missing-location toast in checkIn can only appear after setLocation is
     * given a null.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private OnCheckInListener checkInListener;

    public DistributorListAdapter(Context context, DistributorRules rules) {
        this.context = context;
        this.rules = rules;
    }

    /**
     * Check-in tint is applied only while the distributor is not engaged, because in that state
     * the engagement button takes the check-in button's place. Add-order is tinted by whether the
     * rules consider it active at the current position.
     */
    private void bindActions(DistributorViewHolder holder, Distributor distributor) {
        holder.binding.orderHistoryButton.setVisibility(rules.isOrderHistoryEnabled() ? View.VISIBLE : View.GONE);
        holder.binding.orderHistoryButton.setOnClickListener(v -> onOrderHistoryClicked(distributor, v));

        // A null distributor counts as not engaged, so its row shows the check-in button whenever
        // check-in is enabled.
        boolean isEngaged = distributor != null && rules.isEngaged(distributor.getId());
        bindCheckInButtons(holder, isEngaged);

        if (!isEngaged) {
            boolean active = rules.isCheckInActive(distributor, latitude, longitude);
            tintButton(holder.binding.checkInButton, active);
        }

        holder.binding.checkInButton.setOnClickListener(v -> onCheckInButtonClicked(distributor, v));
        holder.binding.engagementButton.setOnClickListener(v -> onEngagementButtonClicked(distributor, v));

        holder.binding.addOrderButton.setVisibility(rules.isAddOrderEnabled() ? View.VISIBLE : View.GONE);
        boolean iconActive = rules.isAddOrderActive(distributor, latitude, longitude);
        tintTextButton(holder.binding.addOrderButton, iconActive);
        // Add order goes through onAddOrderClicked, which may require a check-in before the order
        // screen opens.
        holder.binding.addOrderButton.setOnClickListener(v -> onAddOrderButtonClicked(distributor, v));
    }

    /**
     * Hidden when calculateDistance yields null. Values over 1000 are shown in kilometres,
     * truncated to a whole number, and the rest in rounded metres. For example, 2750 gives "2"
     * with the km string, 1000 gives "1000" with the metre string, and 999.6 rounds to "1000"
     * metres.
     */
    private void bindDistance(DistributorViewHolder holder, Distributor distributor) {
        Double distance = distributor == null ? null
                : CommonUtil.calculateDistance(distributor.getLatitude(), latitude, distributor.getLongitude(), longitude);
        if (distance == null) {
            holder.binding.distanceLayout.setVisibility(View.GONE);
        } else {
            holder.binding.distanceLayout.setVisibility(View.VISIBLE);
            Double maxDistance = rules.getMaxDistance();
            // A null limit or Double.MAX_VALUE means there is no limit, so the text stays green at
            // any distance. Otherwise it turns red once the distance exceeds the limit.
            boolean nearEnough = maxDistance == null || maxDistance == Double.MAX_VALUE || distance <= maxDistance;
            holder.binding.distanceText.setTextColor(context.getResources().getColor(nearEnough ? R.color.colorGreen : R.color.colorRed));
            String distanceStr;
            int resId;
            if (distance > 1000) {
                distanceStr = String.valueOf((int) (distance / 1000));
                resId = R.string.distance_in_km;
            } else {
                distanceStr = String.valueOf(Math.round(distance));
                resId = R.string.distance_in_meter;
            }
            holder.binding.distanceText.setText(SpinnerUtils.getString(context, resId, distanceStr));
        }
    }

    /**
     * Last-order views appear only when adding orders is enabled. Their visibility is set on every
     * bind before the early return, so a reused holder cannot keep the previous row's state.
     */
    private void bindLastOrder(DistributorViewHolder holder, Distributor distributor) {
        boolean visible = rules.isAddOrderEnabled();
        holder.binding.lastOrderDateText.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.binding.lastOrderLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.binding.lastOrderAmountText.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) return;
        String lastDateStr = distributor == null ? null : distributor.getLastOrderDate();
        // With no last order date the empty-state text is shown and the amount is blanked, since a
        // reused row may still hold another distributor's amount.
        if (CommonUtil.isEmpty(lastDateStr)) {
            holder.binding.lastOrderDateText.setText(R.string.customer_last_order_empty);
            holder.binding.lastOrderAmountText.setText("");
        } else {
            // The stored date string is parsed and reformatted for display. An amount is shown
            // with the currency string only when one exists.
            String lastDate = DateUtil.formatDate(DateUtil.parseCalendar(lastDateStr));
            holder.binding.lastOrderDateText.setText(lastDate);
            Double lastOrderTotal = distributor.getLastOrderAmount();
            String lastOrderAmount = "";
            if (lastOrderTotal != null) {
                lastOrderAmount = SpinnerUtils.getString(context, R.string.common_taka_tv, NumberFormatUtil.formatAmount(lastOrderTotal));
            }
            holder.binding.lastOrderAmountText.setText(lastOrderAmount);
        }
    }

    /**
     * Rows visited today get the visited card background. recordCheckIn stamps the current time,
     * so a checked-in row switches once it is rebound.
     */
    private void bindCardBackground(DistributorViewHolder holder, Distributor distributor) {
        boolean isVisitedToday = isVisitedToday(distributor);
        holder.binding.cardLayout.setBackgroundResource(isVisitedToday
                ? R.drawable.customer_list_card_background_visited
                : R.drawable.customer_list_card_background);
    }

    /**
     * Active buttons get the list button background and a primary-coloured icon, and inactive ones
     * are greyed. The tint is reapplied on each bind because holders are reused.
     */
    private void tintButton(ImageView button, boolean isActive) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(context.getResources().getColor(isActive
                ? R.color.colorCustomerListButtonBackground
                : R.color.colorGrayWhite)));
        ImageViewCompat.setImageTintList(button, ColorStateList.valueOf(context.getResources().getColor(isActive
                ? R.color.colorPrimary
                : R.color.colorLightGray)));
    }

    /**
     * When check-in is disabled the check-in button is hidden. When it is enabled, exactly one of
     * the check-in and engagement buttons is visible, depending on isEngaged.
     */
    private void bindCheckInButtons(DistributorViewHolder holder, boolean isEngaged) {
        boolean enabled = rules.isCheckInEnabled();
        if (!enabled) {
            holder.binding.checkInButton.setVisibility(View.GONE);
        } else {
            holder.binding.checkInButton.setVisibility(isEngaged ? View.GONE : View.VISIBLE);
            holder.binding.engagementButton.setVisibility(isEngaged ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same colour rules as tintButton, but for a text button, so the text colour takes the place
     * of the image tint.
     */
    private void tintTextButton(TextView button, boolean isActive) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(context.getResources().getColor(isActive
                ? R.color.colorCustomerListButtonBackground
                : R.color.colorGrayWhite)));
        button.setTextColor(context.getResources().getColor(isActive
                ? R.color.colorPrimary
                : R.color.colorLightGray));
    }

    /**
     * Null becomes an empty list, so getItemCount and onBindViewHolder never see null. Every row
     * is then redrawn.
     */
    private void setItems(List<Distributor> items) {
        distributors = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Opens the order list screen for this distributor. It passes the distributor as a DTO, along
     * with extras that select the order-history mode.
     */
    private void openOrderHistory(Distributor distributor) {
        if (distributor == null) return;
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("IS_PRIMARY_ORDER", true);
        intent.putExtra("ORDER_TYPE", "ORDER_HISTORY_FROM_DISTRIBUTOR");
        intent.putExtra("DISTRIBUTOR_DETAILS_KEY", DistributorMapper.toDto(distributor));
        context.startActivity(intent);
    }

    /**
     * Checks run in order and the first failure stops: a null distributor or rules refusing
     * check-in return silently, while a missing position or one beyond the allowed distance shows
     * a toast. Only after that is the listener asked to check in, with the flag passed on
     * unchanged.
     */
    private void checkIn(Distributor distributor, boolean isLastOrderOpeningRequired) {
        if (distributor == null) return;
        if (!rules.canCheckIn(distributor)) return;
        if (CommonUtil.isAnyNull(this.latitude, this.longitude)) {
            SpinnerUtils.showToast(context, R.string.user_attendance_location_validation);
            return;
        }
        if (!rules.isWithinAllowedDistance(distributor, this.latitude, this.longitude)) {
            Double distance = rules.getMaxDistance();
            // The toast shows the configured limit as a whole number, or 0 when the rules return
            // none.
            SpinnerUtils.showToast(context, SpinnerUtils.getString(context, R.string.max_allowed_distance_validation,
                            distance != null ? distance.intValue() : 0)

            );
            return;
        }
        if (checkInListener != null) {
            checkInListener.onCheckInRequested(distributor, isLastOrderOpeningRequired);
        }
    }

    /**
     * If check-in is required before ordering and there is no engagement yet, the order screen
     * opens only after a successful check-in, through the listener and then recordCheckIn with the
     * flag true. Otherwise it opens at once.
     */
    private void onAddOrderClicked(Distributor distributor) {
        if (distributor == null) return;
        if (!rules.isAddOrderEnabled()) return;
        if (!rules.isEngaged(distributor.getId()) && rules.isCheckInRequiredBeforeOrder()) {
            checkIn(distributor, true);
        } else {
            openAddOrder(distributor);
        }
    }

    /**
     * True only when the last visit date parses and falls on today; an empty or unparseable date
     * gives false.
     */
    static boolean isVisitedToday(Distributor distributor) {
        boolean isVisitedToday = false;
        if (distributor != null && !CommonUtil.isEmpty(distributor.getLastVisitDate())) {
            Calendar lastVisitCalendar = DateUtil.parseCalendar(distributor.getLastVisitDate());
            if (lastVisitCalendar != null && DateUtil.isToday(lastVisitCalendar)) {
                isVisitedToday = true;
            }
        }
        return isVisitedToday;
    }

    /**
     * Navigates to the details destination with the distributor id. It does nothing unless the
     * context is an Activity, because the nav host view is looked up from that activity.
     */
    private void openDistributorDetails(Distributor distributor, View v) {
        if (!(context instanceof Activity) || distributor == null) return;
        Bundle bundle = new Bundle();
        bundle.putLong("DISTRIBUTOR_ID_KEY", distributor.getId());
        Navigation.findNavController(((Activity) context).findViewById(R.id.my_nav_host_fragment))
                .navigate(R.id.dest_distributor_details, bundle);
    }

    // Event handlers
    private void onOrderHistoryClicked(Distributor distributor, View v) {
        openOrderHistory(distributor);
    }

    private void onCheckInButtonClicked(Distributor distributor, View v) {
        checkIn(distributor, false);
    }

    private void onEngagementButtonClicked(Distributor distributor, View v) {
        if (actionListener != null) {
            actionListener.onEngagementRequested(distributor);
        }
    }

    private void onAddOrderButtonClicked(Distributor distributor, View v) {
        onAddOrderClicked(distributor);
    }

    /**
     * Order entry is not opened directly. HomeActivity is launched with a MenuItem2 that names the
     * order product destination and carries a bundle with the DTO and IS_PRIMARY, wrapped under
     * MIDDLEWARE_BUNDLE with AS_MIDDLEWARE set.
     */
    private void openAddOrder(Distributor distributor) {
        DistributorDTO distributorDTO = DistributorMapper.toDto(distributor);
        Intent intent = new Intent(context, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DISTRIBUTOR_DETAILS_KEY", distributorDTO);
        bundle.putBoolean("IS_PRIMARY", true);
        MenuItem2 menuItem = new MenuItem2(R.string.customer_menu_add_order,
                R.drawable.ic_create_order_icon, R.id.dest_order_product_list_grid_view_tp_discount, bundle);
        Bundle finalBundle = new Bundle();
        finalBundle.putBoolean("AS_MIDDLEWARE", true);
        finalBundle.putSerializable("MIDDLEWARE_BUNDLE", menuItem);
        intent.putExtras(finalBundle);
        context.startActivity(intent);
    }

    public interface OnEngagementRequestListener {
        void onEngagementRequested(Distributor distributor);
    }

    public interface OnCheckInListener {
        void onCheckInRequested(Distributor distributor, boolean lastOrderOpeningRequired);
    }

    /**
     * The given list becomes both the filter source and the shown rows, so the two fields hold the
     * same object until a filter publishes another list. Null is replaced by an empty list.
     */
    public void setDistributors(List<Distributor> distributors) {
        if (distributors == null) {
            distributors = new ArrayList<>();
        }
        this.sourceDistributors = distributors;
        setItems(distributors);
    }

    public void setOnActionListener(OnEngagementRequestListener listener) {
        this.actionListener = listener;
    }

    public void setOnCheckInListener(OnCheckInListener listener) {
        this.checkInListener = listener;
    }

    /**
     * Either coordinate may be null. Every row is rebound, since distance text, tints and check-in
     * checks all depend on the position.
     */
    public void setLocation(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DistributorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDistributorListBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.item_distributor_list,
                parent,
                false
        );
        return new DistributorViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DistributorViewHolder holder, int position) {
        Distributor distributor = distributors.get(position);
        holder.binding.setDistributor(distributor);
        // Applies the data-binding values immediately, so the row is complete before it is drawn
        // rather than on the next frame.
        holder.binding.executePendingBindings();
        // With an image, the placeholder tint is cleared and the photo loads, falling back to an
        // error icon if the load fails. Without one, any pending load for this reused view is
        // cancelled first so an older request cannot replace the placeholder, which is then
        // greyed.
        if (distributor != null && CommonUtil.isNotEmpty(distributor.getImage())) {
            ImageViewCompat.setImageTintList(holder.binding.distributorImage, null);
            Picasso.get().load(CommonUtil.getImageUrl(distributor.getImage()))
                    .error(R.drawable.baseline_sync_problem_24)
                    .into(holder.binding.distributorImage);
        } else {
            Picasso.get().cancelRequest(holder.binding.distributorImage);
            holder.binding.distributorImage.setImageResource(R.drawable.ic_distributor_v4);
            ImageViewCompat.setImageTintList(holder.binding.distributorImage, ColorStateList.valueOf(context.getResources().getColor(R.color.colorGrayWhite)));
        }
        // Each helper resets its own views for the reused holder, and the row tap opens the
        // details screen.
        bindActions(holder, distributor);
        bindDistance(holder, distributor);
        bindCardBackground(holder, distributor);
        bindLastOrder(holder, distributor);
        holder.itemView.setOnClickListener(v -> openDistributorDetails(distributor, v));
    }

    @Override
    public int getItemCount() {
        return distributors.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new DistributorFilter();
        }
        return filter;
    }

    public static class DistributorViewHolder extends RecyclerView.ViewHolder {
        final ItemDistributorListBinding binding;

        public DistributorViewHolder(ItemDistributorListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Saves the engagement at the user's current position, stamps the visit time, persists the
     * distributor through the rules and rebinds all rows so the visited background and engaged
     * buttons appear. When the flag is true, as set by the add-order path, order entry opens
     * afterwards.
     */
    public void recordCheckIn(Distributor distributor, boolean lastOrderOpeningRequired) {
        if (distributor == null) return;
        rules.saveEngagement(distributor.getId(), this.latitude, this.longitude);
        String visitTime = DateUtil.formatDateTime(Calendar.getInstance());
        distributor.setLastVisitDate(visitTime);
        rules.updateDistributor(distributor);
        notifyDataSetChanged();
        if (lastOrderOpeningRequired) {
            openAddOrder(distributor);
        }
    }

    public class DistributorFilter extends Filter {

        /**
         * Builds a DistanceCalculator from the query terms and feeds it name, code, address, phone
         * and contact person. A null distributor adds no values and gets whatever an empty
         * calculator scores.
         */
        private double computeMatchScore(Distributor distributor, String[] criteria) {
            DistanceCalculator calculator = new DistanceCalculator(criteria);
            if (distributor != null) {
                calculator.addValues(distributor.getName(), distributor.getCode(), distributor.getAddress(), distributor.getPhone(), distributor.getContactPerson());
            }
            return calculator.getScore();
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            List<Distributor> list;
            // A query such as "acme dhaka" splits on single spaces into two terms. Only
            // distributors scoring above zero are kept; they are sorted by DistanceItem's ordering
            // and unwrapped into the list to show. A null or empty query returns the full source
            // list.
            if (charSequence != null && charSequence.length() != 0) {
                List<DistanceItem<Distributor>> rankedDistributors = new ArrayList<>();
                String[] criteria = charSequence.toString().split(" ");
                for (Distributor item : sourceDistributors) {
                    double score = computeMatchScore(item, criteria);
                    if (CommonUtil.isGreater(score, 0d)) {
                        rankedDistributors.add(new DistanceItem<>(item, score));
                    }
                }
                Collections.sort(rankedDistributors);
                list = DistanceCalculator.extractItems(rankedDistributors);
                results.values = list;
            } else {
                results.values = sourceDistributors;
                list = sourceDistributors;
            }
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android runs this on the UI thread, after performFiltering has read
            // sourceDistributors on a worker thread, so the shown rows change only here.
            setItems((List<Distributor>) filterResults.values);
        }
    }

}
