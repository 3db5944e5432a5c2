package com.tortafen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import app.storage.StoragePermissionChecker;

/**
 * Asks for all-files access so data that an older version left in shared storage can be read,
 * then goes on to NaviKing whether or not it was granted.
 */
public class Android11StorageActivity extends Activity {

    private static final int REQUEST_ALL_FILES_ACCESS = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new StoragePermissionChecker().needsStorageAccess(this)) {
            openNaviKing();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_ALL_FILES_ACCESS);
        } catch (android.content.ActivityNotFoundException e) {
            openNaviKing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALL_FILES_ACCESS) {
            openNaviKing();
        }
    }

    private void openNaviKing() {
        Intent intent = new Intent(this, NaviKing.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
