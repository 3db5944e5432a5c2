/*
 * Lists reviews for the place identified by ubCode under a summary header, and lets a logged-in
 * user report a review, report its author or block that author. The caller's summary, review list
 * and total count arrive as extras and are shown at once. Background tasks then refetch page 1 and
 * the summary; their results replace the list and rebind the header. Scrolling to the bottom
 * requests further pages of 30 until the loaded count reaches maxCount. page, lastLoadedCount and
 * reviewAdapter are the shared paging state, and a successful block resets them and reloads from
 * page 1.
 */
package com.tortafen.ui.info;

import app.adapter.ReviewAdapter;
import app.api.ServerApi;
import app.base.ListActivityBase;
import app.json.request.PagedRoadRequest;
import app.json.request.RoadRequest;
import app.json.request.SourceRequest;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.NavigationHelper;

import com.tortafen.model.ReportResult;
import com.tortafen.model.ReportType;
import com.tortafen.model.Reviews;
import com.tortafen.model.TransitInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Objects;

public class UIInfoPOIReview extends ListActivityBase {

    // Fields need to get from caller
    String ubCode;
    /**
     * Summary passed by the caller, shown until the fetched one replaces it.
     */
    TransitInfo reviewSummary;
    /**
     * Raw list of reviews; onRestoreExtras never leaves it null.
     */
    ArrayList reviews;
    /**
     * This is the total review count from the caller. Scrolling loads more only while the loaded
     * review count is below it.
     */
    int maxCount = 0;


    // Inflated header
    LinearLayout summarySection;
    LinearLayout firstRow;
    LinearLayout secondRow;
    LinearLayout thirdRow;
    LinearLayout fourthRow;

    TextView firstText;
    TextView secondText;
    TextView thirdText;
    TextView fourthText;

    /**
     * Number of the last requested page, incremented before each scroll-triggered request.
     */
    int page = 1;
    /**
     * totalItemCount, header rows included, at the last scroll-triggered load. It keeps one visit
     * to the list end from requesting several pages.
     */
    int lastLoadedCount = 0;

    View headerView;
    ReviewAdapter reviewAdapter;

    /**
     * Report kind picked in the dialog, reset to the review kind each time the dialog opens.
     */
    private String reportType = ReportType.TYPE_REPORT_REVIEW.getValue();

    /**
     * Does nothing without ubCode. The request runs off the UI thread, and bindSummary runs on the
     * UI thread through onPostExecute.
     */
    private void loadSummary() {

        final String ubCode = getUbCode();

        if(ubCode != null){
            new AsyncTask<String, Void, TransitInfo>(){
                @Override
                protected TransitInfo doInBackground(String... params) {
                    String ubCode = params[0];

                    RoadRequest r = new RoadRequest("", ubCode, 0);
                    TransitInfo result = ServerApi.getReviewAvgInfo(UIInfoPOIReview.this, r);

                    return result;
                }

                @Override
                protected void onPostExecute(TransitInfo info) {
                    super.onPostExecute(info);

                    bindSummary(info);
                }

            }.execute(ubCode);
        }
    }
    /**
     * Page size sent with every review request.
     */
    private static final int EXTRAS_PAGE_SIZE = 30;
    /**
     * The task captures page, so each response knows which page it answers. Page 1 drops the
     * adapter and clears reviews before appending, so a reload replaces the list. A null response
     * leaves the list unchanged.
     */
    private void loadReviews(final int page) {


        final String ubCode = getUbCode();

        if(ubCode != null) {
            new AsyncTask<String, Void, Reviews>() {
                @Override
                protected Reviews doInBackground(String... params) {

                    String ubCode = params[0];
		            PagedRoadRequest r = new PagedRoadRequest("", ubCode, 0, page, EXTRAS_PAGE_SIZE);
                    Reviews result = ServerApi.getReviews(UIInfoPOIReview.this, r);

                    return result;
                }

                @Override
                protected void onPostExecute(Reviews result) {
                    super.onPostExecute(result);
	                // Page1 refreshes contents
	                if(page == 1){
		                resetAdapter();
	                }
                    updateAdapter(result == null ? null : result.getReviewList());
                }
            }.execute(ubCode);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty ubCode closes the screen before any view or request is set up.
        if(ubCode == null || ubCode.length() == 0){
            finish();
            return;
        }

        disableListClick();

        // The header is added before updateAdapter sets the first adapter, which older ListView
        // versions require for addHeaderView.
        inflateHeader();

        // Caller data is shown immediately; the page 1 fetch below resets and replaces it when it
        // arrives.
        updateAdapter(reviews);

        bindSummary(reviewSummary);

        loadReviews(page);
        loadSummary();
    }


    @Override
    public void prepareLayout() {
        super.prepareLayout();

    }

    /**
     * Keys match those read in onRestoreExtras. maxCount bounds the scroll paging through
     * hasMorePages.
     */
    public static Intent createIntent(Context context, String ubCode, TransitInfo infoResult, int maxCount, ArrayList datas){
        Intent intent = new Intent(context, UIInfoPOIReview.class);
        intent.putExtra("mUBCode", ubCode);
        intent.putExtra("mReviewAvgerInfoResult", infoResult);
        intent.putExtra("mReviewInfoMaxCount", maxCount);
        intent.putExtra("mReviewInfoResultDatas", datas);
        return intent;
    }


    /**
     * Does nothing when there is no list view, which leaves the header and summary fields null.
     */
    public void inflateHeader() {
        if(listView != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(LayoutIds.section_header_poi_review, null, false);
            listView.addHeaderView(headerView);
            // Summary
            firstText = findViewById(ResourceIds.text_avg_cost);
            secondText = findViewById(ResourceIds.text_stop_time);
            thirdText = findViewById(ResourceIds.text_coming_time);
            fourthText = findViewById(ResourceIds.text_recommend);

            summarySection = findViewById(ResourceIds.layout_review_summary);

            firstRow = findViewById(ResourceIds.layout_avg_cost);
            secondRow = findViewById(ResourceIds.layout_stop_time);
            thirdRow = findViewById(ResourceIds.layout_coming_time);
            fourthRow = findViewById(ResourceIds.layout_recommend);
        }
    }


    private void disableListClick(){
        listView.setClickable(false);
    }
    /**
     * Dropping the adapter makes the next updateAdapter build a new one instead of appending.
     */
    public void resetAdapter(){
        reviewAdapter = null;
        if(reviews != null){
            reviews.clear();
        }
    }
    /**
     * Ignores a missing list view or null data. The first call creates the adapter with its report
     * listener; later calls append to the adapter's current list and notify it. Any exception
     * while appending is printed and that data is dropped.
     */
    public void updateAdapter(final ArrayList incomings) {
        if(listView == null){
            return;
        }

        if(incomings == null){
            return;
        }

        if(reviewAdapter == null){
            reviewAdapter = new ReviewAdapter(this, incomings);
            reviewAdapter.setListener(selected -> showReportDialog(selected));
            listView.setAdapter(reviewAdapter);
        } else{
            try{
                ArrayList archives = reviewAdapter.getReviews();
                archives.addAll(incomings);
                reviewAdapter.setListener(selected -> showReportDialog(selected));
                reviewAdapter.setReviews(archives);
                reviewAdapter.notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void bindClickListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, fewer than maxCount reviews are loaded and
                // the total changed since the last trigger. Example with maxCount 75 and one
                // header row: 31 items loads page 2, and repeated events at 31 are skipped. 61
                // items loads page 3, and at 91 items 90 is not below 75, so loading stops.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && hasMorePages(totalItemCount - listView.getHeaderViewsCount())
                        && lastLoadedCount != totalItemCount){
                    lastLoadedCount = totalItemCount;
                    loadReviews(++page);
                    // The loading toast appears with each page request.
                    Toast.makeText(UIInfoPOIReview.this, ResourceIds2.navigation_loading_operating, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public String getUbCode() {
        return ubCode;
    }

    /**
     * -1 means the row has no icon to hide; any other id must name an ImageView.
     */
    void hideView(int resId){
        ImageView mView = null;
        if( resId != -1){
            mView = findViewById(resId );
        }

        if( mView != null ){
            mView.setVisibility(View.GONE);
        }
    }
    @Override
    public String getActivityName() {
        return getString(ResourceIds2.navigation_activity_poi_review);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.poi_review;
    }

    @Override
    public void onRestoreExtras(Bundle state) {

        // Without extras all caller data is cleared, and onCreate then closes the screen because
        // ubCode is null.
        if(state == null){
            ubCode = null;
            reviewSummary = null;
            maxCount = 0;
            reviews = new ArrayList();
            return;
        }
        
        ubCode = state.getString("mUBCode");
        reviewSummary = state.getParcelable("mReviewAvgerInfoResult");
        maxCount = state.getInt("mReviewInfoMaxCount");

        // A missing list becomes an empty one, so reviews is never null after this method.
        reviews = state.getParcelableArrayList("mReviewInfoResultDatas");

        if(reviews == null){
            reviews = new ArrayList();
        }
    }

    /**
     * Null or empty content hides the row and its icon. Otherwise content and suffix are joined
     * with no space, for example "300" followed by the cost unit text.
     */
    void bindRow(View row, TextView textView, int resId, String content, String suffix){
        if(AppUtils.isNullOrEmpty(content)){
            row.setVisibility(View.GONE);
            hideView(resId);
        } else{
            row.setVisibility(View.VISIBLE);
            textView.setText(content + suffix);
        }
    }

    /**
     * A null info is ignored and the header keeps what it shows. With data, the summary section
     * shows its four rows, the last without an icon. With no data the header is removed, but only
     * when the list has items and summarySection was found.
     */
    public void bindSummary(TransitInfo info) {

        if(info == null){
            return;
        }

        if(!info.hasNoData()){

            summarySection.setVisibility(View.VISIBLE);

            bindRow(firstRow, firstText, ResourceIds.image_avg_cost, info.getAvgCost(), getString(ResourceIds2.navigation_attraction_info_unit_avg_cost));
            bindRow(secondRow, secondText, ResourceIds.image_stop_time, info.getStopHr(), getString(ResourceIds2.navigation_attraction_info_unit_rest_time));
            bindRow(thirdRow, thirdText, ResourceIds.image_coming_time, info.getComingTime(), "");
            bindRow(fourthRow, fourthText, -1, info.getRecommend(), "");
        } else{
            AdapterView list = listView;
            if(list != null && list.getCount() > 0 && summarySection != null) {
                listView.removeHeaderView(headerView);
            }
        }
    }



    /**
     * The value passed in is the loaded review count without header rows, which is compared
     * against maxCount.
     */
    boolean hasMorePages(int lastPage){
        return lastPage < maxCount;
    }


    private void showReportDialog(Reviews.Review selected) {

		// 預設選單的項目
		reportType = ReportType.TYPE_REPORT_REVIEW.getValue();

		// The radio listener only records the choice in reportType; the confirm listener submits
		// it for the selected review.
		AlertDialog alert = AppDialogs.createRadioDialog(this,
				(RadioGroup group, int checkedId) ->
						UIInfoPOIReview.this.onReportTypeChanged(group, checkedId),
				(DialogInterface di, int which) ->
						UIInfoPOIReview.this.onReportConfirmed(selected, di, which)).show();
		AppDialogs.resizeDialogToWidth(this, alert);
    }

    private void onReportTypeChanged(RadioGroup group, int checkedId) {
		if(checkedId == ResourceIds.radio_report_review){
			reportType = ReportType.TYPE_REPORT_REVIEW.getValue();
		} else if(checkedId == ResourceIds.radio_report_user){
            reportType = ReportType.TYPE_REPORT_USER_OF_REVIEW.getValue();
		} else if(checkedId == ResourceIds.radio_block_user){
            reportType = ReportType.TYPE_BLOCK_USER_OF_REVIEW.getValue();
		}
    }

	private void onReportConfirmed(Reviews.Review selected, DialogInterface di, int which) {
		// Only logged-in users can report; others get a login toast and nothing is sent.
		if(NavigationHelper.isLoggedIn(this)){
            Context context = UIInfoPOIReview.this;
			// reportType is copied so the task keeps the choice made at confirm time.
			String finalReportType = reportType;
			submitReport(context, finalReportType, selected.getReviewsId());
		} else{
			Toast.makeText(UIInfoPOIReview.this, getString(ResourceIds2.msg_please_login), Toast.LENGTH_SHORT).show();
		}
	}

    private void submitReport(final Context context,
                              final String type,
                              final String sourceId) {
	    new AsyncTask<String, Void, ReportResult>() {
		    @Override
		    protected ReportResult doInBackground(String... params) {
			    SourceRequest request = new SourceRequest(type, sourceId);
			    // Offline requests are skipped and return null, which onPostExecute reports as a
			    // failure, the same as a null server reply.
			    if(AppUtils.isNetworkConnected(UIInfoPOIReview.this)){
				    return ServerApi.getSimpleReport(context, request);
			    } else{
				    return null;
			    }
		    }

		    @Override
		    protected void onPostExecute(ReportResult result) {
			    super.onPostExecute(result);

			    if(result == null){
				    Toast.makeText(context, UIInfoPOIReview.this.getString(ResourceIds2.msg_report_failed), Toast.LENGTH_SHORT).show();
				    return;
			    }

			    // Code 1 is success. -4803 shows the denied message in a dialog that can only be
			    // closed with its button. Any other code shows the failure toast.
			    switch (result.getResultCode()){
				    case 1:
					    Toast.makeText(context, UIInfoPOIReview.this.getString(ResourceIds2.msg_report_success), Toast.LENGTH_SHORT).show();
					    // Blocking a user resets paging and reloads page 1, which replaces the
					    // list through resetAdapter.
					    if(Objects.equals(type, ReportType.TYPE_BLOCK_USER_OF_REVIEW.getValue())){
                            page = 1;
                            lastLoadedCount = 0;
                            loadReviews(1);
                        }
					    break;
				    case -4803:
					    new AlertDialog.Builder(context)
							    .setMessage(UIInfoPOIReview.this.getString(ResourceIds2.msg_report_denied))
							    .setPositiveButton(UIInfoPOIReview.this.getString(ResourceIds2.btn_ok),
								    (DialogInterface di, int which) ->
									    dismissDialog(di, which))
							    .setCancelable(false)
							    .show();
					    break;

				    default:
					    Toast.makeText(context, UIInfoPOIReview.this.getString(ResourceIds2.msg_report_failed), Toast.LENGTH_SHORT).show();
					    break;
			    }
		    }
	    }.execute();

    }

	/**
	 * Handler for the denied dialog's button. AlertDialog closes itself on a button press, and
	 * this adds no further action.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {

	}

}
