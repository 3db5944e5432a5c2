/* Stand-in for the native map and route engine's TMC_ROUTE_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class TMC_ROUTE_INFO {
    public int dist_from_start;
}
