/*
 * Builds a two-level category tree from a text asset. Each line holds five space-separated tokens:
 * group id, group name, item code, kind id and a comma-separated code list. Lines become KindData,
 * are filtered by MapVersionChecker, and are merged by addKind into Category entries keyed by
 * group id. Each Category holds Subcategory entries keyed by kind id, both kept in first-seen
 * order. getInstance keeps one registry behind a weak reference, and parseCode turns the listed
 * codes into integers.
 */
package app.util;

import util.AppUtils;
import android.content.Context;

import assets.AssetReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CategoryRegistry {

    public static class KindData {
        public String groupId;
        public String groupName;
        public String itemCode;
        public String kindId;
        public String kindValue;

        /**
         * Any token count other than five, or a null array from an empty line, throws; the
         * registry constructor prints it and skips the line.
         */
        KindData(String[] splitStr) throws Exception {
            if (splitStr != null && splitStr.length == 5) {

                this.groupId = splitStr[0];
                this.groupName = splitStr[1];
                this.itemCode = cleanCode(splitStr[2]);
                this.kindId = splitStr[3];
                this.kindValue = splitStr[4];

            } else {
                throw new Exception("KindData is null or length is not eq 5");
            }

        }

        public static KindData parse(String[] splitStr) throws Exception {
            return new KindData(splitStr);
        }


        /**
         * Removes every lowercase "n" anywhere in the code, not only a leading one.
         */
        static String cleanCode(String itemCode) {
            return itemCode.replace("n", "");
        }


    }

    /**
     * Non-static inner class, so each instance is bound to a registry instance.
     */
    public class Category {
        public String categoryId;
        public String categoryName;
        public LinkedHashMap<String, Subcategory> subcategories = new LinkedHashMap<String, Subcategory>();

        public Category(String categoryId, String categoryName) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }

    }

    public class Subcategory {

        public String subcategoryId;
        public String subcategoryName;
        public String codeList;

        public Subcategory(String subcategoryId, String subcategoryName) {
            this.subcategoryId = subcategoryId;
            this.subcategoryName = subcategoryName;
        }


        /**
         * Splits codeList on commas and converts each part through parseCode, so "P12,x" gives
         * 120000 and -1.
         */
        public int[] parseCodes() {
            String[] codelist = this.codeList.split(",");
            int[] codes = new int[codelist.length];
            for (int i = 0; i < codelist.length; i++) {
                try {
                    codes[i] = parseCode(codelist[i]);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            return codes;
        }
    }

    // "P" codes are padded to 6 digits, "B" codes (with B turned into 1) to 7 digits
    public static int parseCode(String cCode) {

        int iCode = -1;

        if (cCode == null || cCode.length() == 0)
            return iCode;

        boolean isParking = cCode.startsWith("P");
        boolean isBicycle = cCode.startsWith("B");
        int total = 0;

        if (isParking) {
            cCode = cCode.replace("P", "");
            total = 6 - cCode.length();

        } else if (isBicycle) {
            cCode = cCode.replace("B", "1");
            total = 7 - cCode.length();
        }

        // Every P is removed and every B becomes 1, not only the first. "P45" becomes 450000 and
        // "B23" becomes "123", then 1230000. Other codes are parsed unchanged, a code already at
        // or past the target length gets no zeros, and non-numeric input gives -1.
        for (int i = 1; i <= total; i++)
            cCode = cCode + "0";

        try {
            iCode = Integer.valueOf(cCode);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return iCode;
    }

    /**
     * 1060101 gives 0, 1060201 and 1060202 give 1, 1060204 gives 2, and any other id gives 3.
     */
    public static int mapTypeCode(int typeid) {

        int type = 3;

        switch (typeid) {

            case 1060101:
                type = 0;
                break;

            case 1060201:
            case 1060202:
                type = 1;
                break;

            case 1060204:
                type = 2;
                break;

            default:
                type = 3;
                break;
        }

        return type;
    }

    /**
     * Weak, so the parsed registry can be collected once no caller holds it, and the next
     * getInstance reparses the asset.
     */
    private static WeakReference instance;

    private LinkedHashMap<String, Category> categories = null;


    public CategoryRegistry(String input, MapVersionChecker checker) {
        categories = new LinkedHashMap<String, Category>();

        for (String line : splitLines(input)) {
            try {

                KindData data = KindData.parse(splitTokens(line));

                // Kinds for which the checker returns true are left out of the registry.
                if (checker.isSupported(data.kindId)) {
                    continue;
                }

                addKind(data);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * If reading the asset throws IOException, the error is printed and null is returned.
     */
    public static CategoryRegistry getInstance(Context context) {
        CategoryRegistry registry;
        if (instance == null || instance.get() == null) {
            try {

                long mapVer = MapVersion.getMapVersionNumber(context);
                MapVersionChecker checker = new MapVersionChecker(mapVer);
                String input = AssetReader.read(context);
                registry = new CategoryRegistry(input, checker);
                instance = new WeakReference(registry);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return instance == null ? null : (CategoryRegistry) instance.get();
    }


    public static String[] splitLines(String input) {
        // Empty input gives null rather than an empty array.
        if (AppUtils.isNotEmpty(input))
            return input.split("\n");

        return null;
    }

    public static String[] splitTokens(String line) {
        if (AppUtils.isNotEmpty(line))
            return line.split(" ");

        return null;
    }


    public void addKind(KindData data) {
        Category cate = getOrCreateCategory(data);
        addSubcategory(data, cate);
    }

    /**
     * Linear scan by display name: the last category with that name in insertion order wins, and
     * no match gives null.
     */
    public Category findCategory(String categoryName) {
        Category cate = null;

        for (Map.Entry<String, Category> entry : categories.entrySet()) {
            if (entry.getValue().categoryName.equals(categoryName))
                cate = entry.getValue();
        }
        return cate;
    }

    /**
     * Returns a new list in first-seen order; the Category objects in it are the registry's own.
     */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> data = new ArrayList<Category>();

        if (categories != null) {
            for (String key : categories.keySet()) {
                data.add(categories.get(key));
            }
        }
        return data;
    }

    public Category getOrCreateCategory(KindData data) {
        Category cate = null;

        if (categories.containsKey(data.groupId))
            cate = categories.get(data.groupId);
        else {
            cate = new Category(data.groupId, data.groupName);
            categories.put(data.groupId, cate);
        }

        return cate;
    }

    /**
     * A kind id already present in the group keeps its first entry and code list. A new
     * Subcategory receives the item code as its id and the kind id as its name.
     */
    public void addSubcategory(KindData data, Category category) {

        Subcategory subCategory = null;

        if (category.subcategories.containsKey(data.kindId))
            subCategory = category.subcategories.get(data.kindId);
        else {
            subCategory = new Subcategory(data.itemCode, data.kindId);
            subCategory.codeList = data.kindValue;
            category.subcategories.put(data.kindId, subCategory);
        }

        return;

    }


}
