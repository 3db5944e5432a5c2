/*
 * Shows a full-screen live camera image for the camera id passed in the intent extra. onCreate
 * asks the server for the camera's stream URL on a background thread. The URL is then passed to
 * cctvView on the UI thread, only if the activity isn't destroyed, and cctvView posts decoded
 * frames back. The close button finishes the activity, and onDestroy cancels the load.
 */
package com.tortafen.ui.navi;

import app.util.MjpegDecoder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortafen.model.CameraPlusResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.widget.CctvImageView;

import app.api.ServerApi;
import app.json.request.CameraRequest;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

public class UIFullScreenCCTVActivity extends BaseActivity {

	private String cameraId;
	CctvImageView cctvView;
	Button closeButton;

	public static Intent createIntent(Context context, String cameraId) {
		Intent intent = new Intent(context, UIFullScreenCCTVActivity.class);
		intent.putExtra("cctv_camera_id", cameraId);
		return intent;
	}

	void hideActionBar() {
		getActionBar().hide();
	}

	void requestCctv() {
		final CameraRequest req = new CameraRequest(String.valueOf(cameraId));
		fetchCctvInfo(this, req);
	}

	/**
	 * Runs the server call off the UI thread; a null result or null URL ends quietly with nothing
	 * shown.
	 */
	public void fetchCctvInfo(final Context context, final CameraRequest request) {
		final Runnable cctvRequest = new Runnable() {

			@Override
			public void run() {
				final CameraPlusResult r = ServerApi.getCameraPlusJson(context, request);
				if (r != null && r.getUrl() != null) {
					UIFullScreenCCTVActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The reply may arrive after the activity is gone, and the view is not
							// touched then.
							if (!isDestroyed())
								showCctvImage(UIFullScreenCCTVActivity.this, r.getUrl());
						}
					});
				}
			}
		};

		new Thread(cctvRequest).start();
	}

	static void showCctvImage(UIFullScreenCCTVActivity activity, String url) {
		activity.loadCctvImage(url);
	}

	/**
	 * Needs cctvView from prepareLayout; a null or empty URL is ignored.
	 */
	private void loadCctvImage(String url) {
		if (url == null || url.length() < 1)
			return;

		cctvView.loadImage(getApplication(), url, DrawableRes.cctvPlaceholder, new MjpegDecoder.MjpegListener() {
			private static void doNothing() {
			}

			@Override
			public void onError(boolean fatal) {
				runOnUiThread(() -> doNothing());
			}

			@Override
			public void onStreamStarted(String location) {
			}

			@Override
			public void onFrame(final Bitmap bitmap) {
				// Each frame is posted to the UI thread before being set; an OutOfMemoryError
				// while setting it is printed and that frame is dropped.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							cctvView.setImageBitmap(bitmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();

		requestCctv();
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.activityFullScreenCctv;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		cctvView = (CctvImageView) findViewById(ResourceIds.cctvImage);
		closeButton = (Button) findViewById(ResourceIds.closeButton);
	}

	@Override
	public void bindClickListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIFullScreenCCTVActivity.this.finish();
			}
		});
	}

	@Override
	protected void onRestoreExtras(Bundle bundle) {
		// A missing extra gives an empty id, which is still sent in the request.
		cameraId = bundle.getString("cctv_camera_id", "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug(TAG, "onDestroy");
		// Stops the stream so no more frames reach the view after destroy.
		cctvView.cancelLoad();
	}

}
