/*
 * Declares a listener type that only inherits ViewFlow.SwitchListener.
 */
package com.tortafen.ui;

public interface FlowCallbackListener extends ViewFlow.SwitchListener {

}
