/* Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served by the registry): the
   component the generated bindings are handed; the app binds no adapters of its own, so it has no members. */
package androidx.databinding;

public interface DataBindingComponent {
}
