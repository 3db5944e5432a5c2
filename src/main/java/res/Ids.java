package res;

/**
 * View ids, by the names the code reads.
 * Not final, so reads see the current value rather than a compile-time constant.
 */
public abstract class Ids
{
    public static int
        E1Degree = R.id.E1Degree,
        E1Min = R.id.E1Min,
        E1Sec = R.id.E1Sec,
        N1Degree = R.id.N1Degree,
        N1Min = R.id.N1Min,
        N1Sec = R.id.N1Sec,
        buttonCitySelect = R.id.buttonCitySelect,
        buttonSearchLocation = R.id.buttonSearchLocation,
        cityLabel = R.id.cityLabel,
        eastE1 = R.id.eastE1,
        field_search_pole_id = R.id.field_search_pole_id,
        field_twd67_x = R.id.field_twd67_x,
        field_twd67_y = R.id.field_twd67_y,
        intersectionKeyboard = R.id.intersectionKeyboard,
        intersectionList = R.id.intersectionList,
        intersectionTip = R.id.intersectionTip,
        intersectionTitle = R.id.intersectionTitle,
        intersectionTouchOverlay = R.id.intersectionTouchOverlay,
        layoutIntersectionHintPanel = R.id.layoutIntersectionHintPanel,
        layoutIntersectionListPanel = R.id.layoutIntersectionListPanel,
        layoutIntetsctionKeyboard = R.id.layoutIntetsctionKeyboard,
        listCount = R.id.listCount,
        northN1 = R.id.northN1,
        tab_searchDegree = R.id.tab_searchDegree,
        tab_searchLatLng = R.id.tab_searchLatLng,
        tab_searchPoleId = R.id.tab_searchPoleId,
        tab_searchTWD67 = R.id.tab_searchTWD67,
        tabhost_searchLocation = R.id.tabhost_searchLocation,
        tabsText = R.id.tabsText;
}
