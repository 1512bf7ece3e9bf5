/*
 * Turns a list of DashboardMenuItem into tiles. onCreateViewHolder inflates the tile layout,
 * onBindViewHolder fills the tile from its item and sets its click listener, and onItemClicked
 * chooses how the item's intent is started. The list is kept by reference and is never changed
 * here, so a caller that edits it must notify the adapter.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.navanaWelding.R;

import java.util.ArrayList;
import java.util.List;

import model.DashboardMenuItem;

/**
 * Action grid of a details screen: each tile shows an item's icon and title and starts its intent.
 * Disabled tiles are dimmed and do nothing; highlighted tiles are drawn in the primary colour. A
 * tile with a request code starts its screen for a result delivered to the fragment showing the
 * grid.
 */
public class MenuGridAdapter extends RecyclerView.Adapter<MenuGridAdapter.MenuViewHolder> {

	private final Context context;
	/**
	 * Only used to start a request-code item when the clicked tile is not inside a fragment.
	 */
	private final Activity activity;
	private final List<DashboardMenuItem> items;

	public MenuGridAdapter(Context context, Activity activity, List<DashboardMenuItem> items) {
		this.context = context;
		this.activity = activity;
		// A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
		this.items = items != null ? items : new ArrayList<>();
	}

	@NonNull
	@Override
	public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_menu_grid_core, parent, false);
		return new MenuViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
		DashboardMenuItem item = items.get(position);
		holder.title.setText(item.getTitle());
		holder.icon.setImageResource(item.getIcon());
		// One colour serves both the title and the icon tint, so text and icon always match.
		int color = ContextCompat.getColor(context,
				item.isHighlighted() ? R.color.colorPrimary : R.color.colorBlack);
		holder.title.setTextColor(color);
		holder.title.setTypeface(null, item.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
		ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(color));
		// Dimming is only visual: the listener is still set, and onItemClicked is what ignores a
		// disabled item.
		holder.itemView.setAlpha(item.isDisabled() ? 0.4f : 1f);
		// The listener is set again on every bind, so a recycled tile starts its current item and
		// not the one it showed before.
		holder.itemView.setOnClickListener(v -> onItemClicked(item, v));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	private void onItemClicked(DashboardMenuItem item, View view) {
		Intent intent = item.getIntent();
		if (item.isDisabled() || intent == null) {
			return;
		}
		// Without a request code no result is expected, so the context starts the screen directly.
		if (item.getRequestCode() == null) {
			context.startActivity(intent);
			return;
		}
		Fragment fragment = null;
		try {
			// Starting from the fragment sends the result to the fragment's onActivityResult.
			// findFragment throws when no fragment holds the view.
			fragment = FragmentManager.findFragment(view);
		} catch (IllegalStateException ignored) {
			// the grid is not inside a fragment
		}
		if (fragment != null) {
			fragment.startActivityForResult(intent, item.getRequestCode());
		} else {
			activity.startActivityForResult(intent, item.getRequestCode());
		}
	}

	static class MenuViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;

		MenuViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.menu_grid_icon_core);
			title = itemView.findViewById(R.id.menu_grid_title_core);
		}
	}
}
