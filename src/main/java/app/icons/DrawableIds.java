package app.icons;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        ic_big_bike = R.drawable.ic_big_bike,
        ic_big_bike_variant = R.drawable.ic_big_bike_variant,
        ic_big_truck = R.drawable.ic_big_truck,
        ic_big_truck_variant = R.drawable.ic_big_truck_variant,
        ic_car = R.drawable.ic_car,
        ic_car_variant = R.drawable.ic_car_variant,
        ic_scooter = R.drawable.ic_scooter,
        ic_scooter_variant = R.drawable.ic_scooter_variant,
        ic_truck = R.drawable.ic_truck,
        ic_truck_variant = R.drawable.ic_truck_variant;
}
