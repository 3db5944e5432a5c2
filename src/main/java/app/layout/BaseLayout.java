/*
 * Abstract ConstraintLayout that declares the NestedScrollingParent3 contract, leaving every
 * nested-scroll callback to concrete subclasses. The public static enabled flag starts false and
 * is shared by all instances.
 */
package app.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseLayout extends ConstraintLayout implements NestedScrollingParent3 {
    public static boolean enabled = false;

    /**
     * Passes the subclass's context and attributes to ConstraintLayout.
     */
    protected BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
