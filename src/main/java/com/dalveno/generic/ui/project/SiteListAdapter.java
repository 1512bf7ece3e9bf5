/*
 * Shows sites as cards with an image, the visit date, the distance from the current location,
 * visit/edit actions and a highlight for today's visits. sourceSites holds the full list from
 * setSourceSites; sites is what is displayed. SiteFilter scores each source site against the
 * search terms and publishes the sorted matches into sites. setConfig and setLocation store the
 * settings that binding reads and rebind every row. Button taps go to SiteListListener, and a row
 * tap navigates to site details.
 */
package com.dalveno.generic.ui.project;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import c2.DistanceCalculator;

import com.dalveno.navanaWelding.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p1.DistanceItem;

import util.CommonUtil;
import util.DateUtil;
import util.GeoUtils;

import entity.Visit;

import y1.ItemSiteListBinding;

public class SiteListAdapter extends RecyclerView.Adapter<SiteListAdapter.SiteViewHolder>
		implements Filterable {

	public static class SiteViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Kept so that a recycled holder can be rebound without inflating again.
		 */
		ItemSiteListBinding binding;

		public SiteViewHolder(ItemSiteListBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}

	/**
	 * onVisit fires from the visit button on the current project's site; onEdit fires from an
	 * enabled edit button.
	 */
	public interface SiteListListener {
		void onVisit(Visit site);

		void onEdit(Visit site);
	}

	/**
	 * Never null after updateSites, so getItemCount and onBindViewHolder can index it directly.
	 */
	private List<Visit> sites = new ArrayList<>();
	private Context context;
	/**
	 * The unfiltered source that SiteFilter searches; an empty query publishes it unchanged.
	 */
	private List<Visit> sourceSites = new ArrayList<>();
	private SiteFilter siteFilter;

	/**
	 * Device position; while either value is null, no distances are shown.
	 */
	private Double latitude;
	private Double longitude;
	private boolean allowVisits;
	private Long projectId;
	/**
	 * Both values go to GeoUtils.isWithinRange, which decides the distance colour and whether the
	 * edit button is enabled.
	 */
	private Double maxDistance;
	private boolean strictRange;
	private SiteListListener listener;
	private boolean hasPendingVisit;

	public SiteListAdapter(Context context) {
		this.context = context;
	}

	private void bindDistance(SiteViewHolder holder, Visit site) {
		if (site != null && !CommonUtil.isAnyNull(latitude, longitude) && !CommonUtil.isAnyNull(
				site.getLatitude(), site.getLongitude())) {
			// Arguments go in site/device order per coordinate, and a null result hides the text.
			// A value of 1000 or more is divided by 1000 for distance_k_m, so 2500 shows 2.5,
			// while 850 uses the plain distance string.
			Double distance = CommonUtil.calculateDistance(
					site.getLatitude(), latitude, site.getLongitude(), longitude);
			if (distance == null) {
				holder.binding.distanceText.setVisibility(View.GONE);
			} else {
				String text;
				if (distance >= 1000) {
					text = context.getString(R.string.distance_k_m, (distance / 1000));
				} else {
					text = context.getString(R.string.distance, distance);
				}
				holder.binding.distanceText.setText(text);
				holder.binding.distanceText.setVisibility(View.VISIBLE);
				boolean inMaxDistance = GeoUtils.isWithinRange(maxDistance,
						site.getLatitude(), site.getLongitude(), latitude, longitude, strictRange);
				// Green means within maxDistance and red means outside it. The colour is set on
				// every bind, so recycled rows never keep a stale colour.
				holder.binding.distanceText.setTextColor(
						ContextCompat.getColor(context,
								inMaxDistance ? R.color.colorGreen : R.color.colorRed));
			}
		} else {
			holder.binding.distanceText.setVisibility(View.GONE);
		}
	}

	/**
	 * Every branch sets both button visibilities, because holders are recycled and would otherwise
	 * keep buttons from another row.
	 */
	private void bindActions(SiteViewHolder holder, Visit site) {
		if (site == null || listener == null) {
			holder.binding.editButton.setVisibility(View.GONE);
			holder.binding.visitButton.setVisibility(View.GONE);
		} else {
			// A null projectId never counts as a match, so with no project selected a site can
			// only get the edit path.
			boolean isPendingVisitSite = CommonUtil.isEqual(projectId,
					site.getId()) && projectId != null;
			if (isPendingVisitSite) {
				holder.binding.editButton.setVisibility(View.GONE);
				holder.binding.visitButton.setVisibility(View.VISIBLE);
				holder.binding.visitButton.setOnClickListener(v -> onVisitClicked(site, v));
			} else if (GeoUtils.canCheckIn(allowVisits, maxDistance, site.getLatitude(),
					site.getLongitude(), hasPendingVisit, projectId, site.getId())) {
				boolean inMaxDistance = GeoUtils.isWithinRange(maxDistance,
						site.getLatitude(), site.getLongitude(), latitude, longitude, strictRange);
				holder.binding.editButton.setVisibility(View.VISIBLE);
				holder.binding.visitButton.setVisibility(View.GONE);
				// An out-of-range row keeps its edit button visible but disabled, with the
				// listener cleared so that a handler from an earlier bind cannot fire.
				if (inMaxDistance) {
					holder.binding.editButton.setBackgroundResource(
							R.drawable.customer_list_action_background);
					ImageViewCompat.setImageTintList(holder.binding.editButton, ColorStateList.valueOf(
							ContextCompat.getColor(context, R.color.colorBlack)));
					holder.binding.editButton.setEnabled(true);
					holder.binding.editButton.setOnClickListener(v -> onEditClicked(site, v));
				} else {
					holder.binding.editButton.setBackgroundResource(
							R.drawable.customer_list_action_background_disabled);
					ImageViewCompat.setImageTintList(holder.binding.editButton,
							ColorStateList.valueOf(
									ContextCompat.getColor(context, R.color.colorWhite)));
					holder.binding.editButton.setOnClickListener(null);
					holder.binding.editButton.setClickable(true);
					holder.binding.editButton.setEnabled(false);
				}
			} else {
				holder.binding.editButton.setVisibility(View.GONE);
				holder.binding.visitButton.setVisibility(View.GONE);
			}
		}
	}

	private void bindSiteName(SiteViewHolder holder, Visit site) {
		// If formatting yields an empty string, the raw stored date is shown instead; a site with
		// no date hides the whole date layout.
		String date = site == null ? null : site.getVisitDate();
		if (CommonUtil.isNotEmpty(date)) {
			String humanReadableDate = DateUtil.formatDate(DateUtil.parseCalendar(date));
			if (CommonUtil.isNotEmpty(humanReadableDate)) {
				date = humanReadableDate;
			}
			holder.binding.dateText.setText(date);
			holder.binding.dateLayout.setVisibility(View.VISIBLE);
		} else {
			holder.binding.dateLayout.setVisibility(View.GONE);
		}
	}

	private void bindHighlight(SiteViewHolder holder, Visit site) {
		boolean isActiveVisit = false;
		if (site != null && CommonUtil.isNotEmpty(site.getVisitDate())) {
			String todayCode = DateUtil.getToday();
			// Only the first ten characters of the trimmed date are compared with
			// DateUtil.getToday(), so a trailing time part does not stop a match.
			String dateCode = site.getVisitDate().trim();
			dateCode = dateCode.length() > 10 ? dateCode.substring(0, 10) : dateCode;
			isActiveVisit = todayCode.equals(dateCode);
		}
		int highlightStrokeWidth = 0;
		if (isActiveVisit) {
			// Converts 3 dp to pixels; at density 2.0 the stroke is 6 px. Width 0 is set otherwise
			// so recycled cards lose an old highlight.
			highlightStrokeWidth = (int) (context.getResources().getDisplayMetrics().density * 3.0F);
		}
		holder.binding.card.setStrokeWidth(highlightStrokeWidth);
	}

	private void onVisitClicked(Visit site, View view) {
		listener.onVisit(site);
	}

	private void onEditClicked(Visit site, View view) {
		listener.onEdit(site);
	}

	private void openSiteDetails(Visit site, View view) {
		// Navigation only happens when the adapter was built with an Activity context, because the
		// nav host view is found through it.
		if (context instanceof Activity) {
			Bundle bundle = new Bundle();
			if (site != null) {
				bundle.putLong("site_id", site.getId());
			}
			Navigation.findNavController(((Activity) context).findViewById(R.id.my_nav_host_fragment))
					.navigate(R.id.dest_site_details, bundle);
		}
	}

	private void updateSites(List<Visit> results) {
		sites = results;
		// Null results become an empty list, keeping the non-null guarantee on sites.
		if (sites == null) {
			sites = new ArrayList<>();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused, so every getFilter call returns the same instance.
		if (siteFilter == null) {
			siteFilter = new SiteFilter();
		}
		return siteFilter;
	}

	@Override
	public int getItemCount() {
		return sites.size();
	}

	@Override
	public void onBindViewHolder(SiteViewHolder holder, int position) {
		final Visit site = sites.get(position);
		holder.binding.setSite(site);
		holder.binding.executePendingBindings();
		// Each branch sets the tint: a remote image clears it, and the placeholder applies gray,
		// so a recycled view never mixes the two.
		if (site != null && CommonUtil.isNotEmpty(site.getImage())) {
			holder.binding.siteImage.setImageTintList(null);
			Picasso.get().load(CommonUtil.getImageUrl(site.getImage()))
					.error(R.drawable.baseline_sync_problem_24).into(holder.binding.siteImage);
		} else {
			Picasso.get().cancelRequest(holder.binding.siteImage);
			holder.binding.siteImage.setImageResource(R.drawable.ic_project_v2);
			holder.binding.siteImage.setImageTintList(
					ContextCompat.getColorStateList(context, R.color.colorGrayWhite));
		}
		holder.itemView.setOnClickListener(v -> openSiteDetails(site, v));
		bindSiteName(holder, site);
		bindDistance(holder, site);
		bindActions(holder, site);
		bindHighlight(holder, site);
	}

	@Override
	public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ItemSiteListBinding binding = DataBindingUtil
				.inflate(inflater, R.layout.site_list_item, parent, false);
		return new SiteViewHolder(binding);
	}

	/**
	 * Rebinds all rows, because action visibility and range checks depend on these values.
	 */
	public void setConfig(boolean allowVisits, boolean hasPendingVisit, Long projectId,
						  Double maxDistance,
						  boolean strictRange, SiteListListener listener) {
		this.allowVisits = allowVisits;
		this.hasPendingVisit = hasPendingVisit;
		this.projectId = projectId;
		this.maxDistance = maxDistance;
		this.strictRange = strictRange;
		this.listener = listener;
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces both the search source and the displayed list, so any active query is not reapplied
	 * until the filter runs again.
	 */
	public void setSourceSites(List<Visit> sites) {
		this.sourceSites = sites;
		if (sourceSites == null) {
			sourceSites = new ArrayList<>();
		}
		this.updateSites(sites);
	}

	/**
	 * Rebinds all rows so distances and range colours are recomputed from the new position.
	 */
	public void setLocation(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.notifyDataSetChanged();
	}

	public class SiteFilter extends Filter {

		private double calculateMatchScore(Visit site, String[] terms) {
			// The score comes from DistanceCalculator over the site's text fields; a null site
			// contributes no values.
			DistanceCalculator calculator = new DistanceCalculator(terms);
			if (site != null) {
				calculator.addValues(site.getName(), site.getCode(),
						site.getAddress(), site.getContactPerson(), site.getPhone(),
						site.getType(), site.getOwner(), site.getDescription(), site.getStatus());
			}
			return calculator.getScore();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results = new FilterResults();
			List<Visit> visits;
			// An empty query returns the whole source in its original order. Otherwise the query
			// is split on single spaces, so "main road" gives the terms "main" and "road".
			if (constraint == null || constraint.length() == 0) {
				results.values = sourceSites;
				visits = sourceSites;
			} else {
				List<DistanceItem<Visit>> rankedSites = new ArrayList<>();
				String filter = constraint.toString();
				String[] terms = filter.split(" ");

				for (Visit site : sourceSites) {
					double matchScore = calculateMatchScore(site, terms);
					// Sites that score exactly 0.0 are dropped, and the rest are ordered by
					// DistanceItem's natural ordering before being unwrapped back into Visit
					// objects.
					if (CommonUtil.isDifferent(matchScore, 0.0)) {
						rankedSites.add(new DistanceItem<>(site, matchScore));
					}
				}

				Collections.sort(rankedSites);
				visits = DistanceCalculator.extractItems(rankedSites);

				results.values = visits;
			}
			results.count = visits.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the displayed list with the filter output and rebinds all rows.
			updateSites((List<Visit>) results.values);
		}
	}

}
