/*
 * Abstract ViewGroup base for subclasses, holding an empty abstract BaseItem type.
 */
package app.view;

import android.view.ViewGroup;

public abstract class CustomViewGroup extends ViewGroup {
    protected CustomViewGroup() {
        super(null);
    }

    public static abstract class BaseItem {}
}
