/*
 * Static registry of five VehicleType entries, each built from resource ids, a key string, an icon
 * drawable, a path string and int codes. Every lookup goes through findType, which scans the list
 * for the entry whose type field equals a VehicleCode's value. The other helpers use that match to
 * give the selected vehicle's icon, a variant icon or an icon resource, or they read the name and
 * abbreviation arrays from resources. toDisplayCode is the exception: it maps the code with its
 * own switch.
 */
package map.vehicle;

import app.util.SettingsStore;

import android.content.Context;

import java.util.ArrayList;

import app.settings.PartIndexHolder;

import app.res2.ArrayResources;
import app.res2.ResourceIds2;

import app.icons.DrawableIds;

/**
 * 车辆模型集合
 * 方法均静态方式调用
 */

public abstract class VehicleTypes {

    static VehicleType car = new VehicleType(
            ResourceIds2.car_primary,
            ResourceIds2.car_secondary,
            ResourceIds2.car_tertiary,
            "markCar",
            0,
            DrawableIds.ic_car,
            "MAP/MAP3D/VEHICLE/CAR",
            0,
            0);

    static VehicleType scooter = new VehicleType(
            ResourceIds2.scooter_primary,
            ResourceIds2.scooter_secondary,
            ResourceIds2.scooter_tertiary,
            "markScooter",
            2,
            DrawableIds.ic_scooter,
            "MAP/MAP3D/VEHICLE/SCOOTER",
            1,
            2);

    static VehicleType bigBike = new VehicleType(
            ResourceIds2.big_bike_primary,
            ResourceIds2.big_bike_secondary,
            ResourceIds2.big_bike_tertiary,
            "markBigBike",
            1,
            DrawableIds.ic_big_bike,
            "MAP/MAP3D/VEHICLE/BIGBIKE",
            2,
            3);

    static VehicleType truck = new VehicleType(
            ResourceIds2.truck_primary,
            ResourceIds2.truck_secondary,
            ResourceIds2.truck_tertiary,
            "markTruck",
            3,
            DrawableIds.ic_truck,
            "MAP/MAP3D/VEHICLE/TRUCK",
            3,
            4);

    static VehicleType bigTruck = new VehicleType(
            ResourceIds2.big_truck_primary,
            ResourceIds2.big_truck_secondary,
            ResourceIds2.big_truck_tertiary,
            "markBigTruck",
            4,
            DrawableIds.ic_big_truck,
            "MAP/MAP3D/VEHICLE/BIGTRUCK",
            4,
            5);

    /**
     * Filled once in list order car, bigBike, scooter, truck, bigTruck; findType returns the first
     * match, so order decides which entry wins if two share a type.
     */
    static final ArrayList<VehicleType> types = new ArrayList<>();

    static {
        types.add(car);
        types.add(bigBike);
        types.add(scooter);
        types.add(truck);
        types.add(bigTruck);
    }

    // 按类型编码遍历查找 types

    static public VehicleType findType(VehicleCode code) {
        // Linear scan of five entries that returns null for a code not in the list.
        int codeType = code.getType();
        for (VehicleType type : types) {
            if (codeType == type.type) {
                return type;
            }
        }
        return null;
    }

    static public String[] getNames(Context context) {
        return context.getResources().getStringArray(ArrayResources.vehicle_names);
    }

    static public String[] getAbbreviations(Context context) {
        return context.getResources().getStringArray(ArrayResources.vehicle_abbreviations);
    }

    // 获取当前车辆
    static public int getSelectedVehicle(Context context) {
        // Reads the stored code for the current part index, then returns its icon, or 0 when the
        // code matches no entry.
        int code = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(context, PartIndexHolder.getPartIndex());
        VehicleType vehicleType = findType(new VehicleCode(code));
        if (vehicleType != null) {
            return vehicleType.getIconRes();
        }
        return 0;
    }

    // 转换车辆图标
    public static int toPlateVariant(VehicleCode code) {
        // Swaps each of the five base icons for its variant; any other icon is returned unchanged.
        int resIn = getIconRes(code);
        int resOut = resIn;

        if (resIn == DrawableIds.ic_car) {
            resOut = DrawableIds.ic_car_variant;
        } else if (resIn == DrawableIds.ic_truck) {
            resOut = DrawableIds.ic_truck_variant;
        } else if (resIn == DrawableIds.ic_big_bike) {
            resOut = DrawableIds.ic_big_bike_variant;
        } else if (resIn == DrawableIds.ic_scooter) {
            resOut = DrawableIds.ic_scooter_variant;
        } else if (resIn == DrawableIds.ic_big_truck) {
            resOut = DrawableIds.ic_big_truck_variant;
        }

        return resOut;
    }

    // 将车辆类型编码转换为显示编码
    static public int toDisplayCode(VehicleCode code) {
        // Maps the type code to a display code, for example 1 to 3 and 3 to 4; unknown codes give
        // 0, the same as code 0.
        switch (code.type) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Requires a code present in types, because the findType result is read without a null check.
     */
    static public int getIconRes(VehicleCode code) {
        return findType(code).icon;
    }
}
