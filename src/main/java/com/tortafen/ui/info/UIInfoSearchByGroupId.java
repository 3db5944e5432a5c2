/*
 * Shows the results of one group from the last search. createIntent packs the group name, index,
 * count and keyword under fixed keys, and onRestoreExtras reads them back. onCreate then loads the
 * group, fills the list and uses the group name as the title. Tapping a row opens the POI detail
 * screen for the raw result at the same position.
 */
package com.tortafen.ui.info;

import app.adapter.FavoriteListAdapter;
import app.base.ListActivityBase;
import app.res2.LayoutIds;
import app.search.ResultItems;
import app.settings.SearchFacade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.model.MatchRange;
import com.tortafen.model.NaviItem;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoSearchByGroupId extends ListActivityBase {
    String  searchKeyword;
    String  groupName;
    int     groupIndex;
    int     groupCount;

    /**
     * Raw group results; list positions index into it directly on click.
     */
    ArrayList groupResults;

    public static Intent createIntent(Activity activity, String groupName, int groupIndex, int groupCount, String searchKeyword) {
        Intent intent = new Intent(activity, UIInfoSearchByGroupId.class);
        intent.putExtra("mGroupName", groupName);
        intent.putExtra("mGroupIdx", groupIndex);
        intent.putExtra("mGroupCount", groupCount);
        intent.putExtra("mSearchKeywordName", searchKeyword);
        return intent;
    }

    public void loadGroupResults() {
        // groupIndex and groupCount go straight to SearchFacade.groupItems, so they must already
        // be restored when onCreate calls this.
        groupResults = SearchFacade.groupItems(groupIndex, groupCount);
        ArrayList results = ResultItems.ItemBuilder.allItems(groupResults);
        attachSearchKeyword(results);
        showResults(results);
    }

    /**
     * Gives each item a single MatchRange built from its title and the search keyword, replacing
     * its children. With no keyword, the items are left unchanged.
     */
    void attachSearchKeyword(ArrayList results) {
        if (searchKeyword == null) {
            return;
        }

        for (Object objResult : results) {
            NaviItem item = (NaviItem) objResult;
            String keyword = item.getTitle();

            ArrayList ranges = new ArrayList();
            ranges.add(new MatchRange(keyword, searchKeyword));
            item.setChildren(ranges);
        }
    }

    public void showResults(ArrayList results) {
        FavoriteListAdapter adapter = new FavoriteListAdapter(this, results);

        listView.setAdapter(adapter);
    }

    @Override
    public void bindClickListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions at or beyond the raw result count are ignored, so a display list
                // longer than groupResults cannot cause an out-of-range read.
                if (position < groupResults.size()) {
                    NDB_RESULT result = (NDB_RESULT) groupResults.get(position);
                    Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(UIInfoSearchByGroupId.this, UIInfoPOIInfo.class, result);

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadGroupResults();
        setTitle(groupName);
    }

    @Override
    public void onRestoreExtras(Bundle savedInstanceState) {
        // Uses the same keys that createIntent writes. A missing int key reads as 0 and a missing
        // string key as null.
        if (savedInstanceState != null) {
            groupIndex      = savedInstanceState.getInt("mGroupIdx");
            groupCount      = savedInstanceState.getInt("mGroupCount");
            groupName       = savedInstanceState.getString("mGroupName");
            searchKeyword   = savedInstanceState.getString("mSearchKeywordName");
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.infoSearchByGroupId;
    }
}
