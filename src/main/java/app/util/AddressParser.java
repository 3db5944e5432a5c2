/*
 * Turns free-form Taiwanese postal address text into a canonical string that starts with the
 * county or city, then the district. resolveAddress strips leading digits and Taiwan prefixes,
 * then lazily loads city and town names from Big5 asset files into the shared static lists. It
 * finds a city (or a resource alias) and a district (or a short-name or suffix fallback), moves
 * both to the front and finishes with normalize. The static lists are filled once and reused by
 * later calls in the process.
 */
package app.util;

import android.content.Context;

import app.res2.ArrayResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AddressParser {

    static ArrayList<CityEntry> cityList = new ArrayList<CityEntry>();//儲存縣市資料，存放CityEntry物件
    static ArrayList<PlaceEntry> townList=new ArrayList<>();//儲存鄉鎮市區資料，存放PlaceEntry物件
    /**
     * loadCities and loadTowns read their asset files only while this map is empty.
     */
    static HashMap<String, ArrayList<Integer>> cityIndex = new HashMap<String, ArrayList<Integer>>();

    public static class PlaceEntry {
        public String name;
        public float lat, lng;

        public PlaceEntry(String n, float la, float ln) {
            name = n;
            lat = la;
            lng = ln;
        }
    }

    /**
     * Adds the numeric code that loadCities derives from the first field of each line.
     */
    public static class CityEntry extends PlaceEntry {
        public int code;

        public CityEntry(int c, String n, float la, float ln) {
            super(n, la, ln);
            code = c;
        }
    }

    private static final boolean debug = DebugFlags.isDebug();

    /**
     * Cuts everything after the last 號, then removes a run of three, then two, digits directly
     * after the first 鄉, 鎮, 區 or 市. For "台北市100中正區X路5號之2", the tail "之2" goes, and the 市 pass
     * deletes "100", giving "台北市中正區X路5號". Only the first occurrence of each character is checked.
     */
    public static String normalize(String origin) {
        /*台灣地址格式通常為 台灣 xx縣xx市xx鄉鎮區xx村xx路xx段xx號之2
        *   1. 清除號之後的內容
        *   2. 刪除鄉、鎮、區、市之後緊接的三位或兩位數字*/
        StringBuilder builder = new StringBuilder(origin);
        int last = builder.lastIndexOf("號");
        // When 號 is already the last character there is nothing to cut, and a missing 號 (index −1)
        // leaves the text unchanged.
        if (0 <= last && last < builder.length() - 1) {
            builder = builder.delete(last + 1, builder.length());
        }
        //刪除 鄉 鎮 區 市 之後的數字
        String szFind[] = {"鄉", "鎮", "區", "市"};
        for (int i = 0; i < szFind.length; i++) {
            int iIdx = builder.indexOf(szFind[i]);
            // Requires at least one character after the three digits, so digits at the very end of
            // the string are kept.
            if (builder.length() > iIdx + 4 && iIdx >= 0) {
                String sz = builder.substring(iIdx + 1, iIdx + 4);
                if (isDigits(sz)) {
                    builder = builder.replace(iIdx + 1, iIdx + 4, "");
                }
            }
            // A 市 followed by "10X" fails the three-digit test above but loses "10" in this pass.
            iIdx = builder.indexOf(szFind[i]);
            if (builder.length() > iIdx + 3 && iIdx >= 0) {
                String sz = builder.substring(iIdx + 1, iIdx + 3);
                if (isDigits(sz)) {
                    builder = builder.replace(iIdx + 1, iIdx + 3, "");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Load city list from CITYLIST. Called by resolveAddress()
     */
    static void loadCities(Context context) {
        //cityIndex為空時才讀取城市至cityList
        if (cityIndex.size() == 0) {
            // Lines are code,name,latitude,longitude. If the asset can't be opened, the error is
            // printed and the list stays empty. A line with fewer than four fields or a bad number
            // throws an unchecked exception that is not caught here.
            BufferedReader bufferedReader = null;
            try {
                InputStreamReader ir = new InputStreamReader(context.getAssets().open("CITYLIST"), "BIG5");
                bufferedReader = new BufferedReader(ir);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String cityName = "";
            try {
                while ((cityName = bufferedReader.readLine()) != null) {
                    String city[] = cityName.split(",");
                    char[] szC = city[0].toCharArray();
                    // The code is folded as code*10 + value per character: an uppercase letter
                    // adds its char code, a digit adds its value, anything else adds 0. "A1" gives
                    // 65, then 651.
                    int cityCode = 0;//set city code
                    for (int ic = 0; ic < szC.length; ic++) {
                        cityCode *= 10;
                        if (szC[ic] >= 'A' && szC[ic] <= 'Z') {
                            cityCode += szC[ic];
                        } else if (szC[ic] >= '0' && szC[ic] <= '9') {
                            cityCode += (szC[ic] - '0');
                        }
                    }
                    CityEntry entry = new CityEntry(cityCode, city[1], Float.parseFloat(city[2]), Float.parseFloat(city[3]));
                    cityList.add(entry);
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*從TOWNLIST讀取鄉鎮市區資訊*/
    private static void loadTowns(Context context) {
        // Reads TOWNLIST lines of the same code,name,latitude,longitude shape into townList,
        // keeping only name and coordinates, with the same guard and error handling as loadCities.
        if (cityIndex.size() == 0) {
            BufferedReader bufferedReader = null;
            try {
                InputStreamReader ir;
                ir = new InputStreamReader(context.getAssets().open("TOWNLIST"), "BIG5");
                bufferedReader = new BufferedReader(ir);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String townName = "";
            try {
                //直到readLine()=null，即讀完整個檔案才跳出
                while ((townName = bufferedReader.readLine()) != null) {
                    String tN[] = townName.split(",");//分割","
                    PlaceEntry entry = new PlaceEntry(tN[1], Float.parseFloat(tN[2]), Float.parseFloat(tN[3]));
                    char[] szC = tN[0].toCharArray();
                    for (int ic = 0; ic < szC.length; ic++) {
                        if (szC[ic] >= 'A') ;
                    }

                    townList.add(entry);
                }
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The city is the first cityList entry, in file order, whose name occurs anywhere in the text.
     * For "X路5號中正區台北市", when 中正區 and 台北市 match, the town is moved first, giving "中正區X路5號台北市", then
     * the city, giving "台北市中正區X路5號". Text with no CJK ideograph returns "".
     */
    public static String resolveAddress(Context context, String szAddr) {
        /**
         * 辨別出確實的市區鄉鎮街道地址
         */

        szAddr = stripLeadingNumber(szAddr);
        szAddr = stripTaiwanPrefix(szAddr);
        if (!containsChinese(szAddr)) return "";//若無中文文字，回傳空值
        // Loading runs only while a list is empty, so a failed load is tried again on the next
        // call.
        if (cityList.size() == 0) loadCities(context);//讀取至cityList,有快取
        if (townList.size() == 0) loadTowns(context);
        //在szAddr中尋找CITYLIST內的縣市名稱
        int nCityPos = -1;//縣市位置
        String szCity = "";
        for (int nC = 0; nC < cityList.size(); nC++) {
            nCityPos = szAddr.indexOf(cityList.get(nC).name);
            if (-1 < nCityPos) {
                szCity = cityList.get(nC).name;//存放縣市名稱
                break;
            }
        }
        // With nCityPos at −1, the first alias found in array order wins. Its mapped name becomes
        // the city, and every occurrence of the alias is removed.
        if (nCityPos == -1) {  //搜尋縣市別名
            final String PLACE_ALIASES_FROM[] = context.getResources().getStringArray(ArrayResources.PLACE_ALIASES_FROM);
            final String PLACE_ALIASES_TO[] = context.getResources().getStringArray(ArrayResources.PLACE_ALIASES_TO);
            for (int nP = 0; nP < PLACE_ALIASES_FROM.length; nP++) {
                int nPos = szAddr.indexOf(PLACE_ALIASES_FROM[nP]);
                if (nCityPos < nPos) {
                    szCity = PLACE_ALIASES_TO[nP];
                    nCityPos = nPos;
                    //將別名取代為""
                    szAddr = szAddr.replaceAll(PLACE_ALIASES_FROM[nP], "");
                    break;
                }
            }
        }
        int nTownPos = -1;//鄉鎮市區位置
        String szTown = "";
        Boolean bSTownFind = false;
        // Names of two characters or fewer are not searched here; they only set bSTownFind, which
        // enables the DISTRICT_NAMES fallback. nTownPos is reassigned on each search, so it stays
        // −1 unless a name matched.
        for (int nC = 0; nC < townList.size(); nC++) {
            if (townList.get(nC).name.length() > 2) {
                nTownPos = szAddr.indexOf(townList.get(nC).name);
                if (-1 < nTownPos) {
                    szTown = townList.get(nC).name;
                    break;
                }
            } else {
                bSTownFind = true;
            }
        }
        if (nTownPos == -1 && bSTownFind) //尋找短名稱鄉鎮位置
        {
            final String PLACES[] = context.getResources().getStringArray(ArrayResources.DISTRICT_NAMES);
            for (int nP = 0; nP < PLACES.length; nP++) {
                int nPos = szAddr.indexOf(PLACES[nP]);
                if (nTownPos < nPos) {
                    szTown = PLACES[nP];
                    nTownPos = nPos;
                    break;
                }
            }
        }
        // As a last resort, the first suffix entry found is removed from the text and re-added at
        // the front with its last character replaced, so "AB鎮" comes back as "AB區".
        if (nTownPos == -1) {  //尋找鄉鎮名字位置，並將字尾改為區
            final String PLACES_SUFFIX[] = context.getResources().getStringArray(ArrayResources.TOWN_SUFFIXES);
            for (int nP = 0; nP < PLACES_SUFFIX.length; nP++) {
                int nPos = szAddr.indexOf(PLACES_SUFFIX[nP]);
                if (nTownPos < nPos) {
                    szTown = PLACES_SUFFIX[nP];
                    nTownPos = nPos;
                    szAddr = szAddr.replaceAll(szTown, "");//取代全部的""
                    szTown = szTown.substring(0, szTown.length() - 1) + "區";
                    break;
                }
            }
        }
        // Each found name is removed wherever it occurs and put once at the front. The town goes
        // first and then the city, so the result reads city, town, rest.
        if (nTownPos != -1) {
            szAddr = szTown + szAddr.replaceAll(szTown, "");
        }
        if (nCityPos != -1) {
            szAddr = szCity + szAddr.replaceAll(szCity, "");
        }
        return normalize(szAddr);
    }

    /**
     * Returns true on the first char in U+4E00–U+9FBB, the CJK Unified Ideographs block. Null or
     * empty text gives false.
     */
    public static boolean containsChinese(String szChar) {
        if (szChar == null) return false;
        int nLen = szChar.length();
        for (int nC = 0; nC < nLen; nC++) {
            char szBuf = szChar.charAt(nC);
            if (szBuf >= 0x4E00 && szBuf <= 0x9FBB) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty string counts as all digits. normalize only passes two- or three-character slices.
     */
    public static Boolean isDigits(String szChar) {
        Boolean bRet = true;
        for (int i = 0; i < szChar.length(); i++) {
            if (szChar.charAt(i) < '0' || szChar.charAt(i) > '9') {
                bRet = false;
                break;
            }
        }
        return bRet;
    }


    /**
     * Grows a prefix one char at a time while Integer.parseInt accepts it, so "123台北" becomes "台北"
     * and an all-digit string becomes "". A lone sign fails, so "-5台北" is unchanged. Past ten
     * digits the int overflows, so "12345678901台" loses only ten digits and keeps "1台".
     */
    public static String stripLeadingNumber(String szAddr) {
        int nSLen = szAddr.length();
        int nIdx = 0;
        while (nIdx < nSLen) {
            String szNum = szAddr.substring(0, nIdx + 1);
            try {
                Integer.parseInt(szNum);
                nIdx++;
            } catch (NumberFormatException e) {
                break;
            }
        }
        szAddr = szAddr.substring(nIdx, nSLen);
        return szAddr;
    }

    /**
     * The leading 台灣 or 臺灣 is tested on the original text and removed once. "Taiwan" and "taiwan"
     * are removed anywhere, and 桃園縣桃園市 is rewritten to 桃園市桃園區.
     */
    public static String stripTaiwanPrefix(String origin) {
        String cad = origin;
        if (origin.startsWith("台灣")) {
            cad = cad.replaceFirst("台灣", "");
        }
        if (origin.startsWith("臺灣")) {
            cad = cad.replaceFirst("臺灣", "");
        }
        return cad.replaceAll("Taiwan", "").replaceAll("taiwan", "")
                .replaceAll("桃園縣桃園市", "桃園市桃園區");
    }


}
