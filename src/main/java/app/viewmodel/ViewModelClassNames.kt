/*
 * Gives a class's fully qualified name, which is null for local or anonymous classes.
 */
package app.viewmodel

import kotlin.reflect.KClass

val KClass<*>.className: String?
    get() = this.qualifiedName
