package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the hand-written bindings (this build has no data binding compiler;
 * androidx.databinding.DataBinderMapperImpl creates each binding for DataBindingUtil). One dirty
 * flag stands for all variables: executeBindings clears it and calls bindViews(), which writes
 * everything the binding shows. Bindings of included layouts, added with include(), are
 * invalidated, bound and given the lifecycle owner along with this one.
 */
public abstract class BaseBinding extends ViewDataBinding {
	private final List<ViewDataBinding> included = new ArrayList<>();
	private boolean dirty;

	protected BaseBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount) {
		super(bindingComponent, root, localFieldCount);
	}

	protected <T extends ViewDataBinding> T include(T binding) {
		setContainedBinding(binding);
		included.add(binding);
		return binding;
	}

	protected synchronized void markDirty() {
		dirty = true;
	}

	/**
	 * For the variable setters: marks the binding dirty, notifies variableId and asks for a rebind.
	 */
	protected void variableSet(int variableId) {
		markDirty();
		notifyPropertyChanged(variableId);
		requestRebind();
	}

	/**
	 * Writes the views from the variables; the bindings without variables write nothing.
	 */
	protected void bindViews() {
	}

	@Override
	public void invalidateAll() {
		markDirty();
		for (ViewDataBinding binding : included) {
			binding.invalidateAll();
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirty) {
				return true;
			}
		}
		for (ViewDataBinding binding : included) {
			if (binding.hasPendingBindings()) {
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
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		for (ViewDataBinding binding : included) {
			binding.setLifecycleOwner(lifecycleOwner);
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			dirty = false;
		}
		bindViews();
		for (ViewDataBinding binding : included) {
			executeBindingsOn(binding);
		}
	}
}
