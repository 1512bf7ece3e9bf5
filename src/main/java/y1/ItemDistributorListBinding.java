package y1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalveno.navanaWelding.BR;
import com.dalveno.navanaWelding.R;

import entity.Distributor;

/**
 * Binding of layout item_distributor_list: one distributor row (DistributorListAdapter); shows the
 * distributor's name, code and address. Hand-written in the form the data binding compiler
 * generates (this build has no compiler); androidx.databinding.DataBinderMapperImpl creates it for
 * DataBindingUtil.
 */
public class ItemDistributorListBinding extends ViewDataBinding {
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
	@NonNull
	public final TextView addOrderButton;
	@NonNull
	public final Button orderHistoryButton;
	@Nullable
	private Distributor mDistributor;
	/**
	 * Dirty bits: 0x1L distributor, 0x2L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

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
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		if (BR.distributor == variableId) {
			setDistributor((Distributor) variable);
			return true;
		}
		return false;
	}

	public void setDistributor(@Nullable Distributor distributor) {
		this.mDistributor = distributor;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.distributor);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		Distributor distributor = mDistributor;
		if ((dirtyFlags & 0x3L) != 0) {
			String distributorName = null;
			String distributorCode = null;
			String distributorAddress = null;
			if (distributor != null) {
				distributorName = distributor.getName();
				distributorCode = distributor.getCode();
				distributorAddress = distributor.getAddress();
			}
			nameText.setText(distributorName);
			codeText.setText(distributorCode);
			addressText.setText(distributorAddress);
		}
	}

	@NonNull
	public static ItemDistributorListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.item_distributor_list, root, attachToRoot);
	}

	@NonNull
	public static ItemDistributorListBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemDistributorListBinding bind(@NonNull View view, @Nullable Object component) {
		return (ItemDistributorListBinding) bind(component, view, R.layout.item_distributor_list);
	}
}
