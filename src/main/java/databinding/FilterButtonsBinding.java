package databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout filter_buttons: the cancel and apply buttons of the site filter sheet,
 * included in site_list_filter_dialog_fragment. Hand-written in the form the data binding compiler
 * generates (this build has no compiler); androidx.databinding.DataBinderMapperImpl creates it for
 * DataBindingUtil.
 */
public class FilterButtonsBinding extends ViewDataBinding {
	@NonNull
	public final Button btnCancel;
	@NonNull
	public final Button btnApply;
	/**
	 * Dirty bits: 0x1L (all).
	 */
	private long mDirtyFlags = 0xffffffffffffffffL;

	public FilterButtonsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.btnCancel = root.findViewById(R.id.btn_cancel);
		this.btnApply = root.findViewById(R.id.btn_apply);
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
	public static FilterButtonsBinding bind(@NonNull View view, @Nullable Object component) {
		return (FilterButtonsBinding) bind(component, view, R.layout.filter_buttons);
	}
}
