/*
 * Shows a live CCTV stream for one camera at a time, taken from the list of cameras attached to a
 * node, with previous and next buttons to step through that list. The node id and a type flag
 * arrive as intent extras read in onRestoreExtras. onCreate then starts a background load, and the
 * type flag decides which API that load calls. The loaded list is kept in the cameras field and
 * currentIndex picks the entry whose title and stream URL are shown. showCurrent is where the list
 * is checked, the index clamped, the button states set and the stream started. A failed or empty
 * load closes the screen with a toast.
 */
package com.tortafen.ui.kmpt;

import app.api.ServerApi;
import app.request.NodeIdRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.route.data.CameraList;
import util.AppUtils;
import app.util.MjpegDecoder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.widget.CctvImageView;

public class UiKmptCameraViewer extends BaseActivity {

    int cameraNodeId;
    CameraList cameras;
    CctvImageView cctvImage;
    ImageView prevButton;
    ImageView nextButton;
    TextView titleText;
    ViewFlipper flipper;
    int currentIndex;

    int kmptType = 0;

    /**
     * Stores type 0, so loadCameras uses the per-node camera call; the result matches
     * createIntentWithType(context, cameraNodeId, 0).
     */
    public static Intent createIntent(Context context, int cameraNodeId) {
        Intent intent = new Intent(context, UiKmptCameraViewer.class);
        intent.putExtra("cameraViewerNodeId", cameraNodeId);
        intent.putExtra("kmpt_type", 0);
        return intent;
    }

    /** 創建帶類型的Intent */
    public static Intent createIntentWithType(Context context, int cameraNodeId, int kmptType) {
        // Any kmptType other than 0 makes loadCameras use the city variant of the camera call.
        Intent intent = new Intent(context, UiKmptCameraViewer.class);
        intent.putExtra("cameraViewerNodeId", cameraNodeId);
        intent.putExtra("kmpt_type", kmptType);
        return intent;
    }

    ////////////
    // EVENTS //
    ////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The load reads cameraNodeId and kmptType, so those extras must already be restored when
        // this runs.
        loadCameras();
    }

    ////////////
    // LOADER //
    ////////////

    private void loadCameras() {
        // The task assigns the cameras field from the worker thread as well as returning it;
        // showPrevious and showNext return early while that field is still null.
        new AsyncTask<Object, Object, CameraList>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected CameraList doInBackground(Object... params) {
                //取實時鏡頭
                NodeIdRequest nodeIdRequest = new NodeIdRequest(cameraNodeId);
                // 根據類型選擇不同的API
                if (kmptType == 0) {
                    // Both branches send the same NodeIdRequest; only the server call differs.
                    cameras = ServerApi.KmptCctvApi.getKmptCctvByNode(getApplicationContext(), nodeIdRequest);
                } else {
                    cameras = ServerApi.KmptCctvApi.getKmptCctvByNodeCity(getApplicationContext(), nodeIdRequest);
                }
                return cameras;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(CameraList result) {
                showResult(result);
            }

            // A null result shows flipper child 1 and anything else shows child 0; the index
            // resets so every new list starts at its first camera, and for a null result
            // showCurrent then closes the activity.
            private void showResult(CameraList result) {
                super.onPostExecute(result);

                if (result == null) {
                    flipper.setDisplayedChild(1);
                } else {
                    flipper.setDisplayedChild(0);
                }

                currentIndex = 0;

                showCurrent();
            }
        }.execute();
    }

    void showPrevious() {
        if (cameras == null) {
            return;
        }

        // No lower bound is checked here; showCurrent clamps a negative index back to 0.
        currentIndex--;

        showCurrent();
    }

    void showNext() {
        if (cameras == null) {
            return;
        }

        currentIndex++;

        showCurrent();
    }

    /**
     * A missing or empty list shows a toast and finishes the activity instead of showing an empty
     * viewer.
     */
    void showCurrent() {
        if (cameras == null || cameras.getCameras() == null || cameras.getCameras().isEmpty()) {
            AppUtils.showShortToastAsync(this, getString(ResourceIds2.loadErrorMessage));
            finish();
            return;
        }

        // Example: with three cameras maxIndex is 2, so at index 0 previous is disabled, at 2 next
        // is disabled, and at 1 both stay enabled.
        int maxIndex = cameras.getCameras().size() - 1;
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);

        if (currentIndex == 0) {
            prevButton.setEnabled(false);
        }

        if (currentIndex == maxIndex) {
            nextButton.setEnabled(false);
        }

        // Keeps the index within 0..maxIndex; with three cameras, -1 becomes 0 and 3 becomes 2.
        if (currentIndex <= 0) {
            currentIndex = 0;
        } else if (currentIndex >= maxIndex + 1) {
            currentIndex = maxIndex;
        }

        CameraList.Camera camera = (CameraList.Camera) cameras.getCameras().get(currentIndex);

        String name = camera.getName();
        camera.getId();

        titleText.setText(name);

        loadCctvImage(camera.getUrl());
    }

    //////////////
    // OVERIDES //
    //////////////

    @Override
    public void prepareLayout() {
        // These lookups must happen before bindClickListeners and showCurrent, which use the
        // buttons, title and flipper.
        super.prepareLayout();

        cctvImage = (CctvImageView) findViewById(ResourceIds.cctvImage);
        prevButton = (ImageView) findViewById(ResourceIds.previousButton);
        nextButton = (ImageView) findViewById(ResourceIds.nextButton);
        titleText = (TextView) findViewById(ResourceIds.cameraTitleText);
        flipper = (ViewFlipper) findViewById(ResourceIds.cameraFlipper);
    }

    @Override
    public void bindClickListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
        if (extras == null) {
            return;
        }

        // Without this extra, getInt gives 0; kmptType also falls back to 0.
        cameraNodeId = extras.getInt("cameraViewerNodeId");
        // 讀取類型參數
        kmptType = extras.getInt("kmpt_type", 0);
    }

    void loadCctvImage(String camera) {
        // FIT_CENTER scales each frame to fit the view while keeping its aspect ratio.
        cctvImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cctvImage.loadImage(getApplication(), camera, DrawableRes.placeholderImage, new MjpegDecoder.MjpegListener() {

            @Override
            public void onStreamStarted(String url) {

            }

            @Override
            public void onFrame(final Bitmap bitmap) {
                // Views may only be changed on the UI thread, so each frame is posted there before
                // it is set.
                runOnUiThread(() -> showFrame(bitmap));
            }

            private void showFrame(Bitmap bitmap) {
                // An OutOfMemoryError while setting a frame is caught and logged, so that frame is
                // dropped instead of the error leaving the UI callback.
                try {
                    cctvImage.setImageBitmap(bitmap);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                }
            }

            @Override
            public void onError(boolean isConnectionError) {
                // Stream errors, whether from the connection or not, cause no visible change on
                // this screen.
                runOnUiThread(() -> doNothing());
            }

            private void doNothing() {

            }

        });
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.kmptCameraViewer;
    }

}
