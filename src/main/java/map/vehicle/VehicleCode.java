/*
 * Wraps an int type code that VehicleTypes lookups match against.
 */
package map.vehicle;

/**
 * 车辆类型编码
 */

public class VehicleCode {

    int type;

    public VehicleCode(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
