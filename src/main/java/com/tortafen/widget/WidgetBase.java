/*
 * Declares an empty abstract base type with no members.
 */
package com.tortafen.widget;

public abstract class WidgetBase {
}
