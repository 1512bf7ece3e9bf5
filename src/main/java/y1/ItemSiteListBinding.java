/*
 * Holds the views of one site row. Its entity is a Visit stored by setSite. bindViews writes only
 * the name and address. The card, image, date, distance, edit and visit views are found here and
 * left for other code to fill. setVariable routes the site id to setSite and refuses every other
 * id.
 */
package y1;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;
import com.google.android.material.card.MaterialCardView;

import databinding.BaseBinding;
import entity.Visit;

/**
 * Binding of layout site_list_item: one site row (SiteListAdapter); shows the site's name and
 * address.
 */
public class ItemSiteListBinding extends BaseBinding {
	/**
	 * Lookups return null for ids absent from the layout, so these non-null marks hold only while
	 * all nine ids are kept.
	 */
	@NonNull
	public final MaterialCardView card;
	@NonNull
	public final ImageView siteImage;
	@NonNull
	public final TextView nameText;
	@NonNull
	public final TextView addressText;
	@NonNull
	public final LinearLayout dateLayout;
	@NonNull
	public final TextView dateText;
	@NonNull
	public final TextView distanceText;
	@NonNull
	public final ImageView editButton;
	@NonNull
	public final Button visitButton;
	/**
	 * The row's Visit, read only in bindViews. Null clears the name and address.
	 */
	@Nullable
	private Visit mSite;

	/**
	 * The views are assigned before invalidateAll, because bindViews reads nameText and
	 * addressText.
	 */
	public ItemSiteListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.card = root.findViewById(R.id.card);
		this.siteImage = root.findViewById(R.id.site_image);
		this.nameText = root.findViewById(R.id.name_text);
		this.addressText = root.findViewById(R.id.address_text);
		this.dateLayout = root.findViewById(R.id.date_layout);
		this.dateText = root.findViewById(R.id.date_text);
		this.distanceText = root.findViewById(R.id.distance_text);
		this.editButton = root.findViewById(R.id.edit_button);
		this.visitButton = root.findViewById(R.id.visit_button);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Only BR.site is handled. Any other id returns false. A non-Visit value with this id
		// throws on the cast.
		if (BR.site == variableId) {
			setSite((Visit) variable);
			return true;
		}
		return false;
	}

	/**
	 * Stores the visit, then reports it through variableSet with the id that setVariable matches.
	 */
	public void setSite(@Nullable Visit site) {
		this.mSite = site;
		variableSet(BR.site);
	}

	@Override
	protected void bindViews() {
		// Read once so both texts come from the same Visit. A null site sets both texts to null,
		// which TextView shows as empty.
		Visit site = mSite;
		nameText.setText(site != null ? site.getName() : null);
		addressText.setText(site != null ? site.getAddress() : null);
	}
}
