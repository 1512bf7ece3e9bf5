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
import com.google.android.material.card.MaterialCardView;

import entity.Visit;

/**
 * Binding of layout site_list_item: one site row (SiteListAdapter); shows the site's name and
 * address. Hand-written in the form the data binding compiler generates (this build has no
 * compiler); androidx.databinding.DataBinderMapperImpl creates it for DataBindingUtil.
 */
public class ItemSiteListBinding extends ViewDataBinding {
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
	@Nullable
	private Visit mSite;
	/**
	 * Dirty bits: 0x1L site, 0x2L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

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
		if (BR.site == variableId) {
			setSite((Visit) variable);
			return true;
		}
		return false;
	}

	public void setSite(@Nullable Visit site) {
		this.mSite = site;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(BR.site);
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
		Visit site = mSite;
		if ((dirtyFlags & 0x3L) != 0) {
			String siteName = null;
			String siteAddress = null;
			if (site != null) {
				siteName = site.getName();
				siteAddress = site.getAddress();
			}
			nameText.setText(siteName);
			addressText.setText(siteAddress);
		}
	}

	@NonNull
	public static ItemSiteListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
			boolean attachToRoot) {
		return DataBindingUtil.inflate(inflater, R.layout.site_list_item, root, attachToRoot);
	}

	@NonNull
	public static ItemSiteListBinding bind(@NonNull View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static ItemSiteListBinding bind(@NonNull View view, @Nullable Object component) {
		return (ItemSiteListBinding) bind(component, view, R.layout.site_list_item);
	}
}
