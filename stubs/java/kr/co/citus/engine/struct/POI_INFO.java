/* Stand-in for the native map and route engine's POI_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder; the app passes it to the engine and reads none of its fields. */
package kr.co.citus.engine.struct;

public class POI_INFO {
}
