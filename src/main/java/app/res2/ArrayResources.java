package app.res2;

import com.tortafen.naviking3d.R;

public abstract class ArrayResources
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        addressOptionItems = R.array.addressOptionItems,
        DISTRICT_NAMES = R.array.DISTRICT_NAMES,
        moreOptions = R.array.moreOptions,
        moreOptionsRouteOnly = R.array.moreOptionsRouteOnly,
        names = R.array.names,
        optionsList = R.array.optionsList,
        PLACE_ALIASES_FROM = R.array.PLACE_ALIASES_FROM,
        PLACE_ALIASES_TO = R.array.PLACE_ALIASES_TO,
        ROUTE_OPTIONS = R.array.ROUTE_OPTIONS,
        routingModes = R.array.routingModes,
        SIMPLE_OPTIONS = R.array.SIMPLE_OPTIONS,
        TOWN_SUFFIXES = R.array.TOWN_SUFFIXES,
        vehicle_abbreviations = R.array.vehicle_abbreviations,
        vehicle_names = R.array.vehicle_names,
        waveList01 = R.array.waveList01,
        waveList02 = R.array.waveList02,
        waveList03 = R.array.waveList03,
        waveList04 = R.array.waveList04,
        waveList05 = R.array.waveList05,
        waveList06 = R.array.waveList06,
        waveList07 = R.array.waveList07,
        waveList08 = R.array.waveList08,
        waveList09 = R.array.waveList09,
        waveList10 = R.array.waveList10,
        waveList11 = R.array.waveList11,
        waveList12 = R.array.waveList12,
        waveList13 = R.array.waveList13,
        waveList14 = R.array.waveList14,
        waveList15 = R.array.waveList15,
        waveList16 = R.array.waveList16,
        waveList17 = R.array.waveList17,
        waveList18 = R.array.waveList18,
        waveList19 = R.array.waveList19,
        waveList20 = R.array.waveList20,
        waveList21 = R.array.waveList21,
        waveList22 = R.array.waveList22,
        waveList23 = R.array.waveList23,
        waveList24 = R.array.waveList24,
        waveList25 = R.array.waveList25,
        waveList26 = R.array.waveList26,
        waveList27 = R.array.waveList27,
        waveList28 = R.array.waveList28,
        waveList29 = R.array.waveList29,
        waveList30 = R.array.waveList30;
}
