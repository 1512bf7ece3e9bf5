package databinding;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.dalveno.navanaWelding.R;

/**
 * Binding of layout filter_spinner: one choice of the site filter sheet, included in
 * site_list_filter_dialog_fragment.
 */
public class FilterSpinnerBinding extends BaseBinding {
	@NonNull
	public final Spinner spinner;

	public FilterSpinnerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		this.spinner = root.findViewById(R.id.spinner);
		setRootTag(root);
		invalidateAll();
	}
}
