/*
 * Offers customer-service contact by email or phone. An email request first checks for saved log
 * files. If any exist, it sends the user to UISelectGpsFiles; otherwise it composes an email to
 * the service address with a built subject and device information. The two call handlers dial
 * different numbers held in string resources.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.FeedbackHelper;
import app.util.FilePaths;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import com.tortafen.ui.BaseActivity;

public class UIContactCustomerService extends BaseActivity {

    @Override
    public void bindClickListeners() {
    }

    /**
     * listLogFiles may give null, for example when the directory can't be read, and that case
     * counts the same as an empty list.
     */
    private boolean hasGpsFiles() {
        File[] files = FilePaths.listLogFiles(this);
        return files != null && files.length > 0;
    }

    /**
     * The public handlers taking a View match the signature Android uses for android:onClick
     * handlers declared in layout XML, which is why bindClickListeners is empty.
     */
    public void onClickContactByEmail(View view) {
        if (hasGpsFiles()) {
            Intent intent = new Intent(this, UISelectGpsFiles.class);
            startActivity(intent);
        } else {
            FeedbackHelper.sendEmail(this,
                    new String[]{getString(ResourceIds2.customerServiceEmail)},
                    FeedbackHelper.buildEmailSubject(this),
                    FeedbackHelper.buildDeviceInfo(this));
        }
    }

    public void onClickfreeCall(View view) {
        AppUtils.dialPhone(this, getString(ResourceIds2.freeCallNumber));
    }

    public void onClickPayCall(View view) {
        AppUtils.dialPhone(this, getString(ResourceIds2.payCallNumber));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(0);
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.contactCustomerService;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.contactCustomerServiceTitle);
    }
}
