/*
 * Holds one resource id as a public, non-final static int.
 */
package app.res;

public abstract class Ids
{
    public static int
        id_add_fivestar_detail_privacy = 2131363411;
}
