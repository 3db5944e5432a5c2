package app.poi;

/**
 * The preference keys of the POI categories the map can show or hide (SettingsStore's display
 * switches); each is "display" followed by the category name of the map icon list.
 */
public abstract class PoiCategoryKeys {
    public static final String[] displayKeys = {
            "displayEducation",
            "displayFinance",
            "displayFood",
            "displayGasStation",
            "displayGovernment",
            "displayMedicalService",
            "displayOtherCarService",
            "displayOthers",
            "displayParking",
            "displayTransit",
            "displayShopping",
            "displayTravel",
    };
}
