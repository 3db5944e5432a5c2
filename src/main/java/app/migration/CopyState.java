package app.migration;

/**
 * What has to be copied from the previous storage path to the new one.
 */
public enum CopyState {
    NONE,
    NEED_COPY_USER_DATA,
    NEED_COPY_BOTH
}
