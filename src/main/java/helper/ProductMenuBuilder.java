package helper;

import android.content.Context;
import android.os.Bundle;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.navanaWelding.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import entity.Visit;
import model.MenuItem2;

/**
 * The product grid of a site's details: one item per product stored with the site, opening the
 * order screen for that product at the site.
 */
public class ProductMenuBuilder {

	/**
	 * Items in the stored order, titled with the product name; arguments "site_id", "PRODUCT_ID"
	 * and "PRODUCT_NAME". A null site or one without products gives an empty list.
	 */
	public static List<MenuItem2> buildProductItems(Context context, Visit site) {
		List<MenuItem2> items = new ArrayList<>();
		if (site == null || site.getProductsJson() == null) {
			return items;
		}
		List<ProductDTO> products = new Gson().fromJson(site.getProductsJson(),
				new TypeToken<List<ProductDTO>>() {
				}.getType());
		if (products == null) {
			return items;
		}
		for (ProductDTO product : products) {
			if (product == null) {
				continue;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("site_id", site.getId());
			if (product.getId() != null) {
				bundle.putLong("PRODUCT_ID", product.getId());
			}
			bundle.putString("PRODUCT_NAME", product.getName());
			items.add(new MenuItem2(product.getName(), R.drawable.ic_stock_list,
					R.id.dest_order_product_list_grid_view_tp_discount, bundle));
		}
		return items;
	}
}
