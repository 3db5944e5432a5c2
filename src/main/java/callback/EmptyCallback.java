package callback;

/**
 * A callback that declares no methods; UIInfoFavTag keeps one as a placeholder.
 */
public interface EmptyCallback {
}
