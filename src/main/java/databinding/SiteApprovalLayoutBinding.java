/*
 * Holds the approve and reject buttons of the included approval row. The binding has no variables,
 * so each rebind writes nothing and only clears the dirty flag.
 */
package databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout site_approval_layout: the approve and reject buttons, included in
 * site_details_fragment_v2.
 */
public class SiteApprovalLayoutBinding extends BaseBinding {
	@NonNull
	public final Button approveButton;
	@NonNull
	public final Button rejectButton;

	public SiteApprovalLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.approveButton = root.findViewById(R.id.approve_button);
		this.rejectButton = root.findViewById(R.id.reject_button);
		// Tagging the root lets DataBindingUtil.getBinding return this binding for the row's view.
		setRootTag(root);
		invalidateAll();
	}
}
