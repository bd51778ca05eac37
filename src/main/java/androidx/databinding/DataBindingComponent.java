package androidx.databinding;

/**
 * The app's data-binding component, which the data-binding compiler would otherwise generate:
 * the app has no instance binding adapters, so it declares none.
 */
public interface DataBindingComponent {
}
