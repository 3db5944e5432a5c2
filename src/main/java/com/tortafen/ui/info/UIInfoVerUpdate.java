/*
 * Pages through a numbered series of update images, one page per drawable, and then sends the user
 * to the home screen. onCreate counts the portrait drawables. setupViews adds one radio button per
 * page and fills the ViewFlow with an ImageStripAdapter for the current orientation. On rotation
 * the adapter is rebuilt from the other drawable prefix, starting at the page whose radio button
 * is checked. The bottom button starts UIHome with the login origin read from the extras and
 * clears the task.
 */
package com.tortafen.ui.info;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.feedback.ActivityHelper;
import app.res2.LayoutIds;
import res.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.ViewFlow;

/**
 * 大版本更新後的 G U I
 */
public class UIInfoVerUpdate extends BaseActivity {
    private int loginFrom;
    private int pageCount = 0; // 需要顯示的頁數

    private ViewFlow viewFlow;
    private RadioGroup radioGroup;
    private Button bottomButton;

    /**
     * Probes drawables named updateinfo_port_1, updateinfo_port_2 and so on until a lookup returns
     * 0, and returns how many were found. With _1 to _3 present, the loop stops at _4 and returns
     * 3.
     */
    public static int countPortraitImages(Context context)
    {
        int count = 0;
        while(true)
        {

            int id = UtilityApi.ResourceIds.getDrawableId(context, "updateinfo_port_"+(count+1));
            if (id == 0)
                return count;
            count++;
        }
    }

    /**
     * Supplies one page per drawable of a given prefix. As each page is built, it checks the
     * matching radio button so the group follows the page being shown.
     */
    public class ImageStripAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        private int []resourceIds;

        RadioGroup radioGroup;

        public ImageStripAdapter(Context context, int resourceCount,String prefix,RadioGroup radioGroup)
        {
            this.context = context;
            this.radioGroup = radioGroup;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Slot i holds the id of prefix + (i + 1), so page 0 shows the drawable numbered 1.
            resourceIds = new int[resourceCount];
            for (int i=0;i<resourceCount;++i)
            {
                Resources res = context.getResources();
                resourceIds[i] = res.getIdentifier("drawable/"+ prefix +(i+1), null, this.context.getPackageName());
            }
        }

        @Override
        public int getCount() {

            return resourceIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused when one is given, so only the first use inflates.
            View v = convertView;
            if (v == null)
                v = inflater.inflate(LayoutIds.stripItem, null);

            ImageView img = (ImageView) v.findViewById(ResourceIds.updateImage);
            Button nextBtn = (Button) v.findViewById(ResourceIds.updateNextButton);

            // Set Radio Button
            RadioButton rdb = (RadioButton) radioGroup.getChildAt(position);
            // Needs the group to hold at least position + 1 buttons; setupViews adds pageCount of
            // them, matching getCount. Clicks are disabled so the buttons only mirror the pages.
            rdb.setChecked(true);
            rdb.setClickable(false);

            img.setImageResource(this.resourceIds[position]);

            // Only the last page labels its button with the finish text; every earlier page shows
            // the next text.
            if (position == resourceIds.length -1)
                nextBtn.setText(  ResourceIds2.stringFinish);
            else
                nextBtn.setText(  ResourceIds2.stringNext);
            return v;
        }

    }

    @Override
    public void prepareLayout() {
        radioGroup = (RadioGroup) findViewById(ResourceIds.updateRadioGroup);
        bottomButton = ((Button) findViewById(ResourceIds.updateBottomButton));
        viewFlow = (ViewFlow) findViewById(ResourceIds.updateViewFlow);
    }

    @Override
    public void bindClickListeners() {

    }

    private void initPageCount()
    {
        // Must run before setupViews, which sizes both the radio group and the adapters from
        // pageCount. The same portrait count is also used for the landscape prefix.
        pageCount = UIInfoVerUpdate.countPortraitImages(this);
    }
    private void showLandscapeImages(int selectedIdx)
    {
        try {
            // The starting index and page count go to ViewFlow with the adapter. Any exception
            // while building is printed instead of thrown.
            viewFlow.setAdapter(new ImageStripAdapter(this, pageCount, "updateinfo_land_", radioGroup), selectedIdx, pageCount);
            viewFlow.setRadioButton(radioGroup);
            viewFlow.setBottom(bottomButton);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    private void showPortraitImages(int selectedIdx)
    {
        try {
            viewFlow.setAdapter(new ImageStripAdapter(this, pageCount, "updateinfo_port_", radioGroup), selectedIdx, pageCount);
            viewFlow.setRadioButton(radioGroup);
            viewFlow.setBottom(bottomButton);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turns the checked button's position in the group into a zero-based page index. With
        // nothing checked, this gives -1.
        int currentImageIndex = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
        // Only landscape and portrait rebuild the strip; any other orientation value leaves it
        // unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                showLandscapeImages(currentImageIndex);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                showPortraitImages(currentImageIndex);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPageCount();
        setupViews();

    }


    private void setupViews() {

        bottomButton.setOnClickListener( new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Runs the home preparation, then opens UIHome as the root of a fresh task, which
                // clears this screen and everything under it, and passes on the login origin.
                ActivityHelper.prepareHome(UIInfoVerUpdate.this);

                Intent intent;
                intent = new Intent(UIInfoVerUpdate.this, UIHome.class);
                intent.putExtra("loginFromWhere", loginFrom);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        try {
            // Adds one radio button per page in page order, so child index i stands for page i.
            for (int i = 0; i < pageCount; i++) {
                RadioButton rdB = new RadioButton(this);
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
                rdB.setLayoutParams(params);
                radioGroup.addView(rdB);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // The first load always starts at page 0, whichever of the two orientations is current.
        Configuration conf = getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeImages(0);
        }
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitImages(0);
        }


    }



    @Override
    protected void onRestoreExtras(Bundle extras) {
        if (extras == null) return;
        // A missing key gives -1. With no extras at all, loginFrom keeps its default of 0.
        loginFrom = extras.getInt("loginFromWhere", -1);

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.infoVerUpdate;
    }
}
