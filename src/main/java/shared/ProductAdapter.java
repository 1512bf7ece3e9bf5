/*
 * Binds a list of MenuItem2 to product rows, each showing a title and an icon. A tap navigates
 * with the nav controller found from the tapped view. A null list is replaced by an empty one, so
 * the count is zero instead of failing.
 */
package shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.navanaWelding.R;

import java.util.ArrayList;
import java.util.List;

import model.MenuItem2;

/**
 * Grid of a site's product items: icon and title; a tap navigates to the item's destination with
 * its arguments.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

	private final Context context;
	private final List<MenuItem2> items;

	public ProductAdapter(Context context, List<MenuItem2> items) {
		this.context = context;
		this.items = items != null ? items : new ArrayList<>();
	}

	@NonNull
	@Override
	public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_product_core, parent, false);
		return new ProductViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
		MenuItem2 item = items.get(position);
		// The title uses the literal text first, then the string resource when its id is non-zero,
		// and otherwise stays empty. For example, null text with title 0 shows "".
		holder.title.setText(item.getTitleText() != null ? item.getTitleText()
				: item.getTitle() != 0 ? context.getString(item.getTitle()) : "");
		holder.icon.setImageResource(item.getIcon());
		// The listener is set again on every bind, so a recycled holder never keeps the previous
		// item's destination.
		holder.itemView.setOnClickListener(v -> Navigation.findNavController(v)
				.navigate(item.getDestinationId(), item.getArguments()));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Looks up the icon and title views once per holder, not on every bind.
	 */
	static class ProductViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;

		ProductViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.product_icon_core);
			title = itemView.findViewById(R.id.product_title_core);
		}
	}
}
