/*
 * Pages through a POI's photos with a ViewPager and lets the user report a photo or its uploader.
 * Callers build the launch intent with one of the two factories, and onRestoreExtras reads it.
 * onCreate shows any list that was passed in and may then fetch the full list by ubCode;
 * showPhotos either creates the pager adapter or swaps its list. currentIndex, kept up to date by
 * the page listener, drives both the title counter and the photo a report targets. Reports run on
 * an AsyncTask, and the answer is shown as a dialog or a toast.
 */
package com.tortafen.ui.info;

import app.api.ServerApi;
import app.json.request.SourceRequest;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import res.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.BaseListAdapter;
import app.util.ImageBitmapProcessor;
import app.util.ListResultHandler;
import app.util.NavigationHelper;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tortafen.model.ReportResult;
import com.tortafen.model.PhotoListResult;
import com.tortafen.model.ReportType;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.FetchTask;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 顯示 POI 相片，可左右滑動
 */
public class UIPOIPhotoViewer extends BaseActivity {

    ViewPager viewPager;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Raw list of PhotoListResult.PhotoData. It stays null until the extras or a fetch supply it,
     * and the pager adapter holds the same list reference.
     */
    ArrayList photoList; // content data

    int currentIndex = 0; // 這個 index 從 viewpager 的 0 開始算,
    int maxCount = 0; // 這個數字從 1 開始算
    String ubCode = null; // 用來查詢 ubcode 的 photo list, 讓 maxCount > 10 時可以取得更多的 photo

    FetchTask photoLoader;
    boolean fromTrip = false;
    private String reportType = ReportType.TYPE_REPORT_PHOTO.getValue();

    /**
     * Each page change records the index used for reports and refreshes the "(n/total)" title.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            updateTitle(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Starts the viewer without a list, so photos appear only after fetchPhotoList loads them by
     * ubCode. That fetch runs only when totalCount is above 10 or fromTrip is true.
     */
    public static android.content.Intent createIntentFromUbCode(android.app.Activity activity, String ubCode, int currentIndex, int totalCount, boolean fromTrip) {
        android.content.Intent intent = new android.content.Intent(activity, UIPOIPhotoViewer.class);
        intent.putExtra("photo_ubcode", ubCode);
        intent.putExtra("photo_index", currentIndex); // 這個 index 從 viewpager 的 0 開始算,
        intent.putExtra("photo_max_count", totalCount); // 這個數字從 1 開始算
        intent.putExtra("photo_from_trip", fromTrip);
        return intent;
    }

    /**
     * Passes a ready list, which is shown at once. No trip flag is put in, so onRestoreExtras
     * reads fromTrip as false.
     */
    public static android.content.Intent createIntentFromList(android.app.Activity activity,ArrayList photoList,String ubCode,int maxCount,int currentIndex) {
        android.content.Intent intent = new android.content.Intent(activity, UIPOIPhotoViewer.class);
        intent.putExtra("mPhotoDatas", photoList);
        intent.putExtra("photo_index", currentIndex); // 這個 index 從 viewpager 的 0 開始算,
        intent.putExtra("photo_max_count", maxCount); // 這個數字從 1 開始算
        intent.putExtra("photo_ubcode", ubCode);
        return intent;
    }

    /**
     * Maps the checked radio id to the report type that is sent later. An unknown id keeps the
     * previous choice.
     */
    private void onReportTypeChanged(android.widget.RadioGroup group, int checkedId)
    {
        if (checkedId == ResourceIds.reportPhoto)
            reportType = ReportType.TYPE_REPORT_PHOTO.getValue();
        else if (checkedId == ResourceIds.reportUserOfPhoto)
            reportType = ReportType.TYPE_REPORT_USER_OF_PHOTO.getValue();
        else if (checkedId == ResourceIds.blockUserOfPhoto)
            reportType = ReportType.TYPE_BLOCK_USER_OF_PHOTO.getValue();
    }

    private void onReportConfirmed(android.content.DialogInterface dialog, int which)
    {
        // The report targets the photo at currentIndex. Without a login or without a list, only
        // the need-login toast is shown.
        if (NavigationHelper.isLoggedIn(this) && photoList != null)
            sendReport(this, reportType, ((PhotoListResult.PhotoData)photoList.get(currentIndex)).getPhotoId());
        else
            android.widget.Toast.makeText(this, getString(ResourceIds2.stringNeedLogin), android.widget.Toast.LENGTH_SHORT).show();
    }

    private static void ignoreDialogClick(android.content.DialogInterface dialog, int which)
    {}

    private void sendReport(final Context context, final String reportType, final String photoId)
    {
        new android.os.AsyncTask<String, Void, ReportResult>()
        {
            @Override
            protected ReportResult doInBackground(String... params) {

                // Runs off the main thread. When there is no network, the request is skipped and
                // null is returned.
                boolean isNetworkAvailable = AppUtils.isNetworkConnected(UIPOIPhotoViewer.this);
                SourceRequest s = new SourceRequest(reportType, photoId);

                if (isNetworkAvailable)
                    return ServerApi.getSimpleReport(context, s);
                return null;
            }
            @Override
            protected void onPostExecute(ReportResult result) {
                showReportResult(result);
            }
            void showReportResult(ReportResult result)
            {
                super.onPostExecute(result);

                // no result (e.g. no network) is shown as a failure
                int code = result != null ? result.getResultCode() : 0;

                // Code 1 counts as success only when the raw reply contains "true". Code 1 without
                // it shows the done toast, and a block of the uploader also closes the viewer.
                // -4803 is shown as a duplicate report, and any other code, including a null
                // result, as a failure.
                if (code == 1 && result.getRawData().contains("true"))
                    showAlertDialog(getString(ResourceIds2.stringReportSuccess));
                else if (code == 1)
                    {
                        android.widget.Toast.makeText(UIPOIPhotoViewer.this, getString(ResourceIds2.stringReportDone), android.widget.Toast.LENGTH_SHORT).show();
                        // Reads the activity's reportType as it is when the answer arrives, not
                        // the value that was passed to sendReport.
                        if (java.util.Objects.equals(UIPOIPhotoViewer.this.reportType, ReportType.TYPE_BLOCK_USER_OF_PHOTO.getValue()))
                            finish();
                    }
                else if (code == -4803)
                    showAlertDialog(getString(ResourceIds2.stringReportDuplicate));
                else android.widget.Toast.makeText(UIPOIPhotoViewer.this, getString(ResourceIds2.stringReportFailed), android.widget.Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }


    /**
     * Not cancelable, so it closes only through the OK button. Nothing is shown once the viewer is
     * closing, as a report's answer may come after the user has left.
     */
    private void showAlertDialog(String msg) {
        if (isFinishing()) return;
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton(getString(ResourceIds2.stringOk), (dialogInterface, i) -> ignoreDialogClick(dialogInterface, i));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        // An empty or missing bundle leaves every field at its default. Otherwise the index and
        // count fall back to -1 when absent, and restorePageIndex treats -1 as no saved page.
        if (extras == null || extras.isEmpty()) return;
        photoList = extras.getParcelableArrayList("mPhotoDatas");
        currentIndex = extras.getInt("photo_index", -1);
        maxCount = extras.getInt("photo_max_count", -1);
        ubCode = extras.getString("photo_ubcode", null);
        fromTrip = extras.getBoolean("photo_from_trip", false);
    }

    private void fetchPhotoList() {
        if (ubCode == null) return;
        // Fetches only when there is an ubCode and either more than 10 photos are expected or the
        // viewer was opened from a trip. The result is copied into a new list, which replaces the
        // one shown.
        if (maxCount > 10 || fromTrip) {

                photoLoader = new FetchTask(this, ubCode, maxCount, new ListResultHandler() {
                    @Override
                    public void handle(ArrayList result) {
                        photoList = new ArrayList(result);
                        showPhotos(photoList);
                    }
                });
                photoLoader.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.stringPhotos);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        viewPager = (ViewPager) findViewById(ResourceIds.photoViewPager);
    }

    @Override
    public void bindClickListeners() {
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    void restorePageIndex() {
        // A -1 from missing extras leaves the pager on its first page.
        if (currentIndex != -1) viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.photoViewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows any list that was passed in right away, then starts the optional background fetch,
        // which may replace it.
        super.onCreate(savedInstanceState);

        showPhotos(photoList);
        fetchPhotoList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuIds.photoViewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ResourceIds.menuReport)
        {
            // Resets the type to photo report each time the dialog opens, so confirming without
            // touching the radio group never reuses an earlier choice.
            reportType = ReportType.TYPE_REPORT_PHOTO.getValue();
            AppDialogs.resizeDialogToWidth(this, AppDialogs.createRadioDialog(this, (group, checkedId) -> onReportTypeChanged(group, checkedId),
                    (dialog, which) -> onReportConfirmed(dialog, which)).show());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the viewer stops, titles count against maxCount instead of the list size.
        fromTrip = false;
    }

    void showPhotos(ArrayList photos) {
        if (photos == null) return;
        photoList = photos;
        // The first non-null list creates the adapter and jumps to the saved page. Later lists
        // replace the adapter's data and notify it.
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(this, photos);
            viewPager.setAdapter(pagerAdapter);
            restorePageIndex();
        } else {
            pagerAdapter.setPhotos(photos);
            pagerAdapter.notifyDataSetChanged();
        }
        updateTitle(currentIndex);
    }

    void updateTitle(int position) {
        int totalCount = photoList != null ? photoList.size() : 0;
        String title = getString(ResourceIds2.stringPhotoTitle);
        // Trip launches count against the loaded list size, all others against maxCount. For
        // example, position 2 with maxCount 25 gives "(3/25)".
        if (fromTrip) title += " (" + (position + 1) + "/" + totalCount + ")";
        else title += " (" + (position + 1) + "/" + maxCount + ")";
        setTitle(title);
    }

    /**
     * Builds each page on demand from the shared list. The page view itself is the key object,
     * which is why isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        ArrayList photos = null;
        Context context;

        public PhotoPagerAdapter(Context context, ArrayList photos) {
            this.context = context;
            setPhotos(photos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((RelativeLayout) view);
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout photoLayout = (RelativeLayout) BaseListAdapter.inflateView(context, LayoutIds.photoPage);
            final RelativeLayout layer = (RelativeLayout) photoLayout.findViewById(ResourceIds.photoInfoLayer);
            final PhotoListResult.PhotoData photo = (PhotoListResult.PhotoData) photos.get(position);
            // A null entry still gets an empty page added, so every position the pager asks for
            // returns a view.
            if (photo == null) {
                ((ViewPager) container).addView(photoLayout, 0);
                return photoLayout;
            }

            final TextView photoTime = (TextView) photoLayout.findViewById(ResourceIds.photoTime);
            final TextView uploader = (TextView) photoLayout.findViewById(ResourceIds.photoUploader);
            TextView remark = (TextView) photoLayout.findViewById(ResourceIds.photoRemark);
            TextView remark_copy = (TextView) photoLayout.findViewById(ResourceIds.photoRemarkCopy);
            final ImageView imgPhoto = (ImageView) photoLayout.findViewById(ResourceIds.photoImage);

            //set onclick listener for imgPhoto
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the photo toggles the info layer, time, uploader and action bar
                    // together between shown and hidden. A layer set to GONE ignores taps.
                    int visibility = layer.getVisibility();
                    ActionBar actionbar = getActionBar();
                    switch (visibility) {
                        case View.VISIBLE:
                            layer.setVisibility(View.INVISIBLE);
                            photoTime.setVisibility(View.GONE);
                            uploader.setVisibility(View.GONE);
                            actionbar.hide();
                            break;
                        case View.INVISIBLE:
                            layer.setVisibility(View.VISIBLE);
                            photoTime.setVisibility(View.VISIBLE);
                            uploader.setVisibility(View.VISIBLE);
                            actionbar.show();
                            break;
                        case View.GONE:
                            break;
                    }
                }
            });
            // The large image URL is passed through AppUtils.replaceHostWithIp and loaded by its
            // own background task, so the page is added before the bitmap arrives.
            String imgLrgUrl = AppUtils.replaceHostWithIp(photo.getImgUrlLarge());
            ImageBitmapProcessor loadImage = new ImageBitmapProcessor(UIPOIPhotoViewer.this, imgPhoto, imgLrgUrl);
            loadImage.executeOnExecutor(Executors.newCachedThreadPool());

            photoTime.setText(photo.getTime());
            uploader.setText(photo.getUsername());

            // Null or empty remarks hide both remark views; otherwise both show the same text.
            if (photo.getRemarks() == null || photo.getRemarks().equals("")){
                remark.setVisibility(View.GONE);
                remark_copy.setVisibility(View.GONE);
            }
            else{
                remark.setVisibility(View.VISIBLE);
                remark_copy.setVisibility(View.VISIBLE);
                remark.setText(photo.getRemarks());
                remark_copy.setText(photo.getRemarks());
            }
            ((ViewPager) container).addView(photoLayout, 0);
            return photoLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == (RelativeLayout) obj;
        }

        public void setPhotos(ArrayList photos) {
            this.photos = photos;
        }
    }
}
