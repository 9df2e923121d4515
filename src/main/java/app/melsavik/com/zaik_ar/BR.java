package app.melsavik.com.zaik_ar;

/**
 * A generated class to help resolve Data Binding IDs.
 * <p>
 * BR holds the mapping of binding properties to their unique {@code int} IDs.
 * Data binding uses these IDs to set the appropriate values when invalidating binding properties.
 * <p>
 * If the name of a property annotated with {@link android.databinding.Bindable} does not appear in
 * {@link android.databinding.DataBindingUtil} or any of the generated {@link android.databinding.ViewDataBinding}
 * classes, please check that the type is properly annotated with {@link android.databinding.Bindable}
 * or that the type has a field exposed the same name.
 */
public class BR {
  public static final int _all = 0;
}
