/*
 * Marker interface that combines the listed Kotlin FunctionN types into one type. It declares no
 * methods of its own. An implementing class must supply an invoke method for every listed arity.
 * Erasure gives each arity a different parameter count, so these invoke methods do not clash. One
 * object can therefore be cast to any of these function types and called with that many arguments.
 */
package compat;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;

public interface ConvertibleValue extends Function2, Function3, Function4, Function5, Function6, Function7, Function8, Function9,
		Function10, Function11, Function13, Function14, Function15, Function16, Function17,
		Function18, Function19, Function20, Function21 {

}
