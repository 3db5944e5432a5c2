package com.tortafen.ui.trip;

/**
 * Told by AttractionAdapter after a delete whether the attraction list is now empty, so
 * TripAttractionsView can switch to its empty page.
 */
abstract class ItemCallback {
    abstract void onEmptyChanged(boolean empty);
}
