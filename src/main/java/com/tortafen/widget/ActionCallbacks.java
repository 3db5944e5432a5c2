/*
 * Declares an abstract class whose five abstract hooks each take no arguments, except the one that
 * receives text.
 */
package com.tortafen.widget;

public abstract class ActionCallbacks {
    public abstract void onConfirm();
    public abstract void onShow();
    public abstract void onInput(CharSequence text);
    public abstract void onDismiss();
    public abstract void onError();
}
