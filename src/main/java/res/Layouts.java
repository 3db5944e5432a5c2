package res;

/**
 * Layout resources, by the names the code reads.
 * Not final, so reads see the current value rather than a compile-time constant.
 */
public abstract class Layouts
{
    public static int
        general_tab_layout = R.layout.general_tab_layout,
        layout_dialog_location_first_pole_id = R.layout.layout_dialog_location_first_pole_id,
        layout_intersection_kb = R.layout.layout_intersection_kb,
        layout_location = R.layout.layout_location,
        layout_search_exp_item = R.layout.layout_search_exp_item;
}
