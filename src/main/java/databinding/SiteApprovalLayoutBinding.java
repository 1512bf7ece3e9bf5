package databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout site_approval_layout: the approve and reject buttons, included in
 * site_details_fragment_v2. Hand-written in the form the data binding compiler generates (this
 * build has no compiler); androidx.databinding.DataBinderMapperImpl creates it for
 * DataBindingUtil.
 */
public class SiteApprovalLayoutBinding extends ViewDataBinding {
	@NonNull
	public final Button approveButton;
	@NonNull
	public final Button rejectButton;
	/**
	 * Dirty bits: 0x1L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public SiteApprovalLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.approveButton = root.findViewById(R.id.approve_button);
		this.rejectButton = root.findViewById(R.id.reject_button);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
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
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			mDirtyFlags = 0;
		}
	}

	@NonNull
	public static SiteApprovalLayoutBinding bind(@NonNull View view, @Nullable Object component) {
		return (SiteApprovalLayoutBinding) bind(component, view, R.layout.site_approval_layout);
	}
}
