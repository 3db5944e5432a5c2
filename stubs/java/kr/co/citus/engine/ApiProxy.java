/* Stand-in for the native map and route engine's ApiProxy (kr.co.citus.engine.ApiProxy), which can't be had: engine
   values read and written by number. The stand-in keeps them in citus_api's value table, where the engine's own
   state (speed, route length, guidance state, ...) is also written. */
package kr.co.citus.engine;

public class ApiProxy {

    /** Drawing and voice commands: the stand-in draws and says nothing. */
    public static void execute(int type) {
    }

    public static int getInteger(int id, int defValue) {
        Object value = citus_api.proxyValues.get(id);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static String getString(int id, String defValue) {
        Object value = citus_api.proxyValues.get(id);
        return value != null ? value.toString() : defValue;
    }

    public static float getFloat(int id, float defValue) {
        Object value = citus_api.proxyValues.get(id);
        return value instanceof Number ? ((Number) value).floatValue() : defValue;
    }

    public static void setFloat(int id, float value) {
        citus_api.proxyValues.put(id, value);
    }
}
