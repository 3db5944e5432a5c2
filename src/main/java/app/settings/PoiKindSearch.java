/*
 * Wraps the engine's NDB calls to list POI kinds and to run a kind-filtered POI search around a
 * point. The kind listings open the database with 6, read kinds by index and drop those the engine
 * reports as not used. The search path opens with 8 in startSearch, sets the radius and kinds,
 * starts the search, and searchPoiLimited then reads the results the engine holds.
 */
package app.settings;

import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * POI 搜索工具（按类型/子类型搜索）。
 * 依赖 NDB_* API。
 */
public abstract class PoiKindSearch {

    /**
     * A centerX of -1 means searching around the car, which replaces both coordinates; if the
     * engine gives no car position, the -1 is passed on unchanged.
     */
    static void startSearch(int[] codes, int centerX, int centerY) {
        boolean useCarPos = centerX == -1;
        IPOINT carPos = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (useCarPos && carPos != null) {
            centerX = carPos.x;
            centerY = carPos.y;
        }

        EngineApi.Search.NDB_Open(8);
        EngineApi.Search.NDB_Param_Reset();
        EngineApi.Search.NDB_Param_SetRadius(centerX, centerY, 20000);

        // Only the first 200 codes count; -1 entries and codes the engine cannot find are skipped.
        for (int i = 0; i < codes.length && i < 200; i++) {
            int code = codes[i];
            if (code != -1) {
                int index = EngineApi.Search.NDB_Kind_FindByCode(code);
                if (index != -1) {
                    EngineApi.Search.NDB_Param_AddKind(index);
                }
            }
        }
        EngineApi.Search.NDB_SearchStart(8, 200, 1);
        EngineApi.Search.NDB_Result_SetType(0);
    }

    public static ArrayList getAllKinds() {
        EngineApi.Search.NDB_Open(6);
        // The child count for index -1 bounds the loop, and kinds are then read by plain index.
        int kindCount = EngineApi.Search.NDB_Kind_GetChildNum(-1);
        ArrayList infos = new ArrayList();
        for (int i = 0; i < kindCount; i++) {
            NDB_KIND_INFO pInfo = new NDB_KIND_INFO();

            EngineApi.Search.NDB_Kind_GetInfo(i, pInfo);
            if (!EngineApi.Search.NDB_Kind_IsNotUsed(pInfo.kind_code)) {
                infos.add(pInfo);
            }
        }
        return infos;
    }

    public static ArrayList getChildKinds(int parentCode) {
        EngineApi.Search.NDB_Open(6);

        // The index returned for the parent code is passed on as is, and children are read at
        // zero-based positions i - 1.
        int kind_index = EngineApi.Search.NDB_Kind_FindByCode(parentCode);
        int childCount = EngineApi.Search.NDB_Kind_GetChildNum(kind_index);
        ArrayList infos = new ArrayList();
        for (int i = 1; i <= childCount; i++) {
            NDB_KIND_INFO pInfo = new NDB_KIND_INFO();
            EngineApi.Search.NDB_Kind_GetChildInfo(kind_index, i - 1, pInfo);
            if (!EngineApi.Search.NDB_Kind_IsNotUsed(pInfo.kind_code)) {
                infos.add(pInfo);
            }
        }
        return infos;
    }

    public static ArrayList getKindChildren(int parentCode) {
        EngineApi.Search.NDB_Open(6);

        // Repeats the lookup in getChildKinds step for step and returns an equivalent list.
        int kind_index = EngineApi.Search.NDB_Kind_FindByCode(parentCode);
        int childCount = EngineApi.Search.NDB_Kind_GetChildNum(kind_index);
        ArrayList infos = new ArrayList();
        for (int i = 1; i <= childCount; i++) {
            NDB_KIND_INFO pInfo = new NDB_KIND_INFO();
            EngineApi.Search.NDB_Kind_GetChildInfo(kind_index, i - 1, pInfo);
            if (!EngineApi.Search.NDB_Kind_IsNotUsed(pInfo.kind_code)) {
                infos.add(pInfo);
            }
        }
        return infos;
    }

    public static ArrayList searchPoi(int[] codes, int centerX, int centerY) {
        return searchPoiLimited(codes, centerX, centerY, 200);
    }

    public static ArrayList searchPoiLimited(int[] codes, int centerX, int centerY, int maxCount) {
        startSearch(codes, centerX, centerY);
        ArrayList items = new ArrayList();
        // Reads at most maxCount results, tagging each with db_type 7.
        int count = EngineApi.Search.NDB_Result_GetCount();
        for (int i = 0; i < count && i < maxCount; i++) {
            NDB_RESULT pItem = new NDB_RESULT();
            EngineApi.Search.NDB_Result_GetItem(i, pItem);
            pItem.db_type = 7;
            items.add(pItem);
        }
        return items;
    }
}
