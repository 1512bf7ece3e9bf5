package androidx.databinding;

/**
 * The interface the data binding compiler generates to hand binding adapters to bindings. This app
 * has no binding adapters, so it is empty; the runtime library refers to it but does not ship it.
 */
public interface DataBindingComponent {
}
