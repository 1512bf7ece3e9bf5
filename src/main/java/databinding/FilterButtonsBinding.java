package databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout filter_buttons: the cancel and apply buttons of the site filter sheet,
 * included in site_list_filter_dialog_fragment.
 */
public class FilterButtonsBinding extends BaseBinding {
	@NonNull
	public final Button btnCancel;
	@NonNull
	public final Button btnApply;

	public FilterButtonsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.btnCancel = root.findViewById(R.id.btn_cancel);
		this.btnApply = root.findViewById(R.id.btn_apply);
		setRootTag(root);
		invalidateAll();
	}
}
