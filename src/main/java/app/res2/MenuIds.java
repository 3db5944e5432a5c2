package app.res2;

/**
 * Menu resources, by the names the code reads.
 * Not final, so reads see the current value rather than a compile-time constant.
 */
public abstract class MenuIds
{
    public static int
        photoViewer = R.menu.photo_viewer;
}
