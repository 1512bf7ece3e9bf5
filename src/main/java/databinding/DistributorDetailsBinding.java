/*
 * Holds the views of the distributor details layout and fills four of its texts from a
 * Distributor. The constructor finds every view by id, tags the root and invalidates, so the next
 * frame pass runs executeBindings in BaseBinding, which calls bindViews. Setting a variable, by
 * setter or by setVariable with its BR id, stores it and goes through variableSet, which marks the
 * binding dirty and requests another rebind. bindViews then reads the distributor as it stands at
 * that moment, so several setter calls before one frame end in a single write of the latest
 * values.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.distributor.DistributorViewModel;
import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;

import entity.Distributor;

/**
 * Binding of layout fragment_distributor_details: the distributor details screen
 * (DistributorDetailsFragment); shows the distributor's name, code, address and phone.
 */
public class DistributorDetailsBinding extends BaseBinding {
	@NonNull
	public final ImageView distributorImage;
	@NonNull
	public final TextView nameText;
	@NonNull
	public final TextView codeText;
	@NonNull
	public final TextView addressText;
	@NonNull
	public final TextView phoneText;
	@NonNull
	public final Button phoneButton;
	@NonNull
	public final TextView distanceText;
	@NonNull
	public final TextView checkInActionHint;
	@NonNull
	public final LinearLayout engagementLayout;
	@NonNull
	public final LinearLayout checkInActionLayout;
	@NonNull
	public final LinearLayout checkInLayout;
	@NonNull
	public final Button checkInButton;
	@NonNull
	public final LinearLayout checkOutLayout;
	@NonNull
	public final Chronometer visitTimer;
	@NonNull
	public final Button checkOutButton;
	@NonNull
	public final TextView marketText;
	@NonNull
	public final TextView marketLevelText;
	@NonNull
	public final TextView lastVisitText;
	@NonNull
	public final LinearLayout extraInfoLayout;
	@NonNull
	public final TextView lastOrderText;
	@NonNull
	public final LinearLayout balanceLayout;
	@NonNull
	public final TextView balancePlaceholder;
	@NonNull
	public final TextView balanceText;
	@NonNull
	public final Button balanceButton;
	@NonNull
	public final LinearLayout creditLimitLayout;
	@NonNull
	public final TextView creditLimitPlaceholder;
	@NonNull
	public final TextView creditLimitText;
	@NonNull
	public final RecyclerView menuRecyclerView;
	/**
	 * Read by bindViews on each rebind; while it is null the name, code, address and phone texts
	 * are blank.
	 */
	@Nullable
	private Distributor mDistributor;
	/**
	 * Set only through setViewModel, or through setVariable with BR.viewModel.
	 */
	@Nullable
	private DistributorViewModel mViewModel;

	/**
	 * A local field count of 0 means this binding observes no LiveData or observable fields, so
	 * the views change only after a setter's rebind.
	 */
	public DistributorDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.distributorImage = root.findViewById(R.id.distributor_image);
		this.nameText = root.findViewById(R.id.name_text);
		this.codeText = root.findViewById(R.id.code_text);
		this.addressText = root.findViewById(R.id.address_text);
		this.phoneText = root.findViewById(R.id.phone_text);
		this.phoneButton = root.findViewById(R.id.phone_button);
		this.distanceText = root.findViewById(R.id.distance_text);
		this.checkInActionHint = root.findViewById(R.id.check_in_action_hint);
		this.engagementLayout = root.findViewById(R.id.engagement_layout);
		this.checkInActionLayout = root.findViewById(R.id.check_in_action_layout);
		this.checkInLayout = root.findViewById(R.id.check_in_layout);
		this.checkInButton = root.findViewById(R.id.check_in_button);
		this.checkOutLayout = root.findViewById(R.id.check_out_layout);
		this.visitTimer = root.findViewById(R.id.visit_timer);
		this.checkOutButton = root.findViewById(R.id.check_out_button);
		this.marketText = root.findViewById(R.id.market_text);
		this.marketLevelText = root.findViewById(R.id.market_level_text);
		this.lastVisitText = root.findViewById(R.id.last_visit_text);
		this.extraInfoLayout = root.findViewById(R.id.extra_info_layout);
		this.lastOrderText = root.findViewById(R.id.last_order_text);
		this.balanceLayout = root.findViewById(R.id.balance_layout);
		this.balancePlaceholder = root.findViewById(R.id.balance_placeholder);
		this.balanceText = root.findViewById(R.id.balance_text);
		this.balanceButton = root.findViewById(R.id.balance_button);
		this.creditLimitLayout = root.findViewById(R.id.credit_limit_layout);
		this.creditLimitPlaceholder = root.findViewById(R.id.credit_limit_placeholder);
		this.creditLimitText = root.findViewById(R.id.credit_limit_text);
		this.menuRecyclerView = root.findViewById(R.id.menu_recycler_view);
		// Tagging the root lets DataBindingUtil.getBinding return this binding for the inflated
		// view.
		setRootTag(root);
		// Marks the binding dirty and requests a rebind, so the first frame writes the texts even
		// if no variable is ever set.
		invalidateAll();
	}

	/**
	 * Dispatches on the BR ids: distributor is 1 and viewModel is 4. Any other id, such as BR.site
	 * (2), returns false to say this layout has no such variable. A value of the wrong type throws
	 * ClassCastException at the cast.
	 */
	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.distributor == variableId) {
			setDistributor((Distributor) variable);
			return true;
		}
		if (BR.viewModel == variableId) {
			setViewModel((DistributorViewModel) variable);
			return true;
		}
		return false;
	}

	/**
	 * Takes effect on the next rebind, not at once; passing null blanks the four texts at that
	 * rebind.
	 */
	public void setDistributor(@Nullable Distributor distributor) {
		this.mDistributor = distributor;
		variableSet(BR.distributor);
	}

	public void setViewModel(@Nullable DistributorViewModel viewModel) {
		this.mViewModel = viewModel;
		variableSet(BR.viewModel);
	}

	/**
	 * Writes only the four texts below; images, buttons, layouts and the list keep whatever was
	 * set on them directly, since a rebind does not touch them.
	 */
	@Override
	protected void bindViews() {
		Distributor distributor = mDistributor;
		// With a null distributor every setText gets null and the view shows empty text. For
		// example, setDistributor(null) followed by a frame pass clears all four texts.
		nameText.setText(distributor != null ? distributor.getName() : null);
		codeText.setText(distributor != null ? distributor.getCode() : null);
		addressText.setText(distributor != null ? distributor.getAddress() : null);
		phoneText.setText(distributor != null ? distributor.getPhone() : null);
	}
}
