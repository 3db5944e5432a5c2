package app.base;

/**
 * Set-up steps that a screen may run while it builds its views, and the object hosting it (by
 * default the screen itself). A screen overrides the steps it has.
 */
public interface HostInterface {

    default Object getHost() {
        return this;
    }

    default void setupEdgeToEdge() {
    }

    default void setListeners() {
    }

    default void setClickListeners() {
    }
}
