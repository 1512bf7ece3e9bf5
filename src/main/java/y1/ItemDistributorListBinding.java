/*
 * Holds the views of one distributor row. bindViews writes only the name, code and address from
 * the stored Distributor. The other eleven views are found here but not written here.
 * setDistributor stores the row's entity and reports the change through variableSet. setVariable
 * routes the distributor id to setDistributor and refuses other ids.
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

import databinding.BaseBinding;
import entity.Distributor;

/**
 * Binding of layout item_distributor_list: one distributor row (DistributorListAdapter); shows the
 * distributor's name, code and address.
 */
public class ItemDistributorListBinding extends BaseBinding {
	@NonNull
	public final LinearLayout cardLayout;
	@NonNull
	public final ImageView distributorImage;
	@NonNull
	public final TextView nameText;
	@NonNull
	public final TextView codeText;
	@NonNull
	public final TextView addressText;
	@NonNull
	public final LinearLayout distanceLayout;
	@NonNull
	public final TextView distanceText;
	@NonNull
	public final TextView lastOrderLabel;
	@NonNull
	public final TextView lastOrderDateText;
	@NonNull
	public final TextView lastOrderAmountText;
	@NonNull
	public final ImageView checkInButton;
	@NonNull
	public final Button engagementButton;
	/**
	 * Typed TextView, not Button, so the view with this id only needs to be a TextView.
	 */
	@NonNull
	public final TextView addOrderButton;
	@NonNull
	public final Button orderHistoryButton;
	/**
	 * The row's entity, read only in bindViews. Null is allowed and clears the three texts.
	 */
	@Nullable
	private Distributor mDistributor;

	/**
	 * All fourteen views are assigned before invalidateAll. bindViews reads nameText, codeText and
	 * addressText, so those must exist before any binding pass.
	 */
	public ItemDistributorListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.cardLayout = root.findViewById(R.id.card_layout);
		this.distributorImage = root.findViewById(R.id.distributor_image);
		this.nameText = root.findViewById(R.id.name_text);
		this.codeText = root.findViewById(R.id.code_text);
		this.addressText = root.findViewById(R.id.address_text);
		this.distanceLayout = root.findViewById(R.id.distance_layout);
		this.distanceText = root.findViewById(R.id.distance_text);
		this.lastOrderLabel = root.findViewById(R.id.last_order_label);
		this.lastOrderDateText = root.findViewById(R.id.last_order_date_text);
		this.lastOrderAmountText = root.findViewById(R.id.last_order_amount_text);
		this.checkInButton = root.findViewById(R.id.check_in_button);
		this.engagementButton = root.findViewById(R.id.engagement_button);
		this.addOrderButton = root.findViewById(R.id.add_order_button);
		this.orderHistoryButton = root.findViewById(R.id.order_history_button);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		// Only BR.distributor is accepted. Other ids return false and leave the row unchanged. A
		// non-Distributor value with this id fails the cast.
		if (BR.distributor == variableId) {
			setDistributor((Distributor) variable);
			return true;
		}
		return false;
	}

	/**
	 * Stores first, then calls variableSet with the same id setVariable matches, so a later
	 * bindViews reads the new entity.
	 */
	public void setDistributor(@Nullable Distributor distributor) {
		this.mDistributor = distributor;
		variableSet(BR.distributor);
	}

	@Override
	protected void bindViews() {
		// The field is read once into a local, so all three texts come from the same entity even
		// if setDistributor runs meanwhile.
		Distributor distributor = mDistributor;
		// With no distributor each text gets null, which TextView shows as empty. A reused row
		// therefore shows nothing rather than the previous entry.
		nameText.setText(distributor != null ? distributor.getName() : null);
		codeText.setText(distributor != null ? distributor.getCode() : null);
		addressText.setText(distributor != null ? distributor.getAddress() : null);
	}
}
