package app.base;

/**
 * A screen that can hand out the object hosting it; by default the screen itself.
 */
public interface HostInterface {

    default Object getHost() {
        return this;
    }
}
