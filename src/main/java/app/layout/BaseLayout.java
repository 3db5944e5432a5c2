package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

public abstract class BaseLayout extends ConstraintLayout implements NestedScrollingParent3 {
    public static boolean enabled = false;

    /**
     * Passes a null context and null attributes to ConstraintLayout.
     */
    protected BaseLayout() {
        super(null, null);
    }
}
