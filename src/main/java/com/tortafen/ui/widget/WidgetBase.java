/*
 * Declares an empty abstract base type that holds no state and defines no behaviour.
 */
package com.tortafen.ui.widget;

public abstract class WidgetBase {
}
