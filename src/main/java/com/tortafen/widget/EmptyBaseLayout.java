/*
 * Declares an abstract class with no fields or methods at all.
 */
package com.tortafen.widget;

abstract public class EmptyBaseLayout {
}
