/* Stand-in for the native map and route engine's RG_REMAIN_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class RG_REMAIN_INFO {
    public int dist;
    public int time;
    public int etaTime;
}
