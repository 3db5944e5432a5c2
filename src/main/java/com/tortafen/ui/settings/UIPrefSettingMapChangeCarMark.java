/*
 * Map-backed screen for browsing the marks of one vehicle type, given as the "car_type" extra, and
 * choosing one. currentIndex is the mark on screen, and every change is pushed straight to the
 * engine through CitusApi.VehicleApi.setVehicleMark so the map previews it. The prev and next
 * buttons, and horizontal swipes on the map, move the index within 0 to markCount minus one.
 * Confirm saves the index for this vehicle type, then shows a dialog whose buttons apply the
 * default vehicle's mark, open MapViewActivity or start route planning. Car display mode is
 * switched on in surfaceChanged and off in onDestroy and before route planning.
 */
package com.tortafen.ui.settings;

import app.ads.AdSupportChecker;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviAsyncTask;
import app.settings.NaviSettings;
import app.settings.PartIndexHolder;
import app.settings.RouteGuide;
import app.settings.RouteTargetManager;
import app.util.SettingsStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.MapSurfaceActivity;
import com.tortafen.ui.navi.MapViewActivity;

import java.util.concurrent.Executors;

import map.vehicle.VehicleCode;
import map.vehicle.VehicleType;
import map.vehicle.VehicleTypes;

import assets.AssetReader;

public class UIPrefSettingMapChangeCarMark extends MapSurfaceActivity {

	/**
	 * Filled from the "car_type" intent extra in onRestoreExtras; it is 0 when the extra is
	 * absent.
	 */
	int carType;
	int currentIndex;
	/**
	 * Stays 0 when the vehicle type cannot be found, and then updateArrowVisibility hides both
	 * arrows.
	 */
	int markCount;
	
	ImageButton prevButton;
	ImageButton nextButton;
	
	Button confirmButton;

	void updateTitle() {
		VehicleType vehicleType = VehicleTypes.findType(new VehicleCode(carType));
		if (null != vehicleType) {
			setTitle(vehicleType.getTitle());
		}
	}
	
	void updateArrowVisibility() {
		// With markCount 3: index 0 hides only prev, index 2 hides only next. INVISIBLE keeps the
		// arrows' space in the layout, so nothing shifts when they hide.
		prevButton.setVisibility(currentIndex - 1 >= 0 ? View.VISIBLE : View.INVISIBLE);
		nextButton.setVisibility(currentIndex + 1 < markCount ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void adjustScreenCenter() {
		// Moves the screen center by 15% of the height on the vertical axis and leaves it
		// unchanged horizontally.
		CitusApi.shiftScreenCenterByPrecentWidthAndHeight(0.0f, -0.15f);
	}

	/**
	 * The extra key must match the one read in onRestoreExtras, or carType silently falls back to
	 * 0.
	 */
	public static Intent createIntent(Context context, int carType) {
		Intent intent = new Intent(context, UIPrefSettingMapChangeCarMark.class);
		intent.putExtra("car_type", carType);
		return intent;
	}
	
	private void setDisplayCarMode(boolean enable) {
		EngineApi.MV3D_SetDisplayCarMode(enable);
	}
	
	private void incrementIndex() {
		currentIndex++;
	}
	
	private void decrementIndex() {
		currentIndex--;
	}
	
	private void updateMarkCount() {
		VehicleType type = VehicleTypes.findType(new VehicleCode(carType));
		if (null == type)
			return;
		
		// Without full access the first car type offers three marks.
		if (!AdSupportChecker.getInstance().hasFullAccess(this) && 0 == carType) {
			markCount = 3;
			return;
		}
		markCount = AssetReader.getFileCount(this, type.getAssetPath());
	}

	void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}
	
	void applyVehicleMark() {
		// Uses the stored default vehicle type, not this screen's carType; the local variable
		// shadows the field.
		int carType = SettingsStore.VehicleMarkPrefs.getVehicleMarkDefault(this);
		CitusApi.VehicleApi.setVehicleMark(carType, SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(this, new VehicleCode(carType)));
	}
	
	void openMapView() {
		startActivity(new Intent(this, MapViewActivity.class));		
	}
	
	String getMarkName(int carType) {
		return getString(VehicleTypes.findType(new VehicleCode(carType)).getTitle());
	}

	private void initCurrentMark() {
		// Loads the saved index for carType and previews it. onResume calls this too, so browsing
		// that was not confirmed is reset to the saved mark whenever the screen resumes.
		currentIndex = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(this, new VehicleCode(carType));
		
		// Set current vehicle mark to engine.
		CitusApi.VehicleApi.setVehicleMark(carType, currentIndex);		
	}
	
	AlertDialog.Builder buildConfirmDialog(Context parent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String carTypeName = getMarkName(carType);
		
		// Set title.
		builder.setTitle(String.format(getString(ResourceIds2.carMarkDialogTitle), carTypeName));

        // If the stored vehicle mark value for the current part index differs from this screen's
        // type, the dialog offers two choices. Otherwise it shows a single OK button that only
        // opens the map.
        if (SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(this, PartIndexHolder.getPartIndex()) != carType) {
			// Set message.
			builder.setMessage(String.format(getString(ResourceIds2.carMarkDialogMessage), carTypeName));

			builder.setPositiveButton(ResourceIds2.carMarkDialogPositiveButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					applyVehicleMark();
					openMapView();
				}
			});

			builder.setNegativeButton(ResourceIds2.carMarkDialogNegativeButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // The value is written first; then the route task runs if route guidance is
                    // possible, and otherwise the default mark is applied and the map opened.
                    resetCarMark();
					if (RouteGuide.isRouteGuideAble()) {
						runRouteTask();
					} else {
						applyVehicleMark();
						openMapView();
					}
				}

                void resetCarMark() {
                    SettingsStore.VehicleMarkPrefs.setVehicleMarkValue(UIPrefSettingMapChangeCarMark.this, 0, carType);
                }
            });
		} else {
			builder.setPositiveButton(ResourceIds2.carMarkDialogOkButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openMapView();
				}
			});
		}
		
		builder.create();
		
		return builder;
	}
    
	@Override
	protected void onDestroy() {
		// Switches car display mode off before the base teardown, undoing the switch-on done in
		// surfaceChanged.
		setDisplayCarMode(false);
		super.onDestroy();
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		
		prevButton = (ImageButton)findViewById(ResourceIds.prevCarMarkButton);
		nextButton = (ImageButton)findViewById(ResourceIds.nextCarMarkButton);
		confirmButton = (Button)findViewById(ResourceIds.confirmCarMarkButton);
	}

	@Override
	public void bindClickListeners() {
		prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick calls this listener even while the arrow is hidden, so swipes rely
				// on this guard to keep the index in range.
				if (currentIndex - 1 >= 0) {
					decrementIndex();
					// Set current vehicle mark to engine.
					CitusApi.VehicleApi.setVehicleMark(carType, currentIndex);
					updateArrowVisibility();
				}
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentIndex + 1 < markCount) {
					incrementIndex();
					// Set current vehicle mark to engine.
					CitusApi.VehicleApi.setVehicleMark(carType, currentIndex);
					updateArrowVisibility();
				}
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			// Stores currentIndex under carType before the dialog is built, so every dialog action
			// sees the new selection.
			void saveSelection() {
				// Save vehicle mark.
				SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(UIPrefSettingMapChangeCarMark.this,
						new VehicleCode(carType), currentIndex);
			}
			
			@Override
			public void onClick(View v) {
				saveSelection();
				buildConfirmDialog(UIPrefSettingMapChangeCarMark.this).show();
			}
		});
		
		mapView.setOnTouchListener(new View.OnTouchListener() {
			// Per-gesture swipe state: downX is the x at touch-down, and isTracking allows at most
			// one step per gesture.
			float downX, lastX;
			boolean isTracking;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					isTracking = true;
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (isTracking) {
						lastX = event.getX();
						// Example: touch down at x=100 and move to x=160 gives +60, which is at
						// least 50, so prev is clicked. Moving to x=40 gives -60, so next is
						// clicked. Tracking then stops until the next ACTION_DOWN.
						if (lastX - downX >= 50.0f) {
							prevButton.performClick();
							isTracking = false;
						} else if (lastX - downX <= -50.0f) {
							nextButton.performClick();
							isTracking = false;
						}
					}
					break;
					
				case MotionEvent.ACTION_UP:
					isTracking = false;
					break;
				}
				
				// Every event is consumed, so the map view gets no touch input while this screen
				// is shown.
				return true;
			}
		});
	}

	@Override
	protected void onTouchDown() {
	}

	@Override
	protected void runRouteTask() {
        // Captured on the calling thread before the task starts; shouldSkipRoute returns this
        // snapshot.
        final boolean isNaviMode = RouteGuide.isNaviMode();
        new NaviAsyncTask(this, false) {
            private AlertDialog progressDialog;

            @Override
            protected Object doInBackground(Object... params) {
                RouteTargetManager target = getRouteSession();
                RouteGuide.planRouteOrDefault(UIPrefSettingMapChangeCarMark.this, target, isGuidanceAble(), this);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Car display mode is turned off on the UI thread before background planning
                // begins.
                setDisplayCarMode(false);
            }

            @Override
            protected boolean shouldSkipRoute() {
                return isNaviMode;
            }

            @Override
            public void launchIntent(Intent intent) {
                startActivity(intent);
            }

            @Override
            public void prepareUi() {
                // The progress dialog is created in prepareUi and dismissed in onFinished, so both
                // callbacks use the same field.
                progressDialog = createProgressDialog(UIPrefSettingMapChangeCarMark.this);
            }

            @Override
            public void onFinished() {
                dismissDialog(progressDialog);
            }

            @Override
            public boolean isGuidanceAble() {
                return false;
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void refreshMap() {
	}

	@Override
	public String getContentId() {
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes with RESULT_OK even on back, and the calling screen reapplies the saved default
		// mark whatever the result.
		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: updateMarkCount must run before updateArrowVisibility, which bounds the
		// arrows by markCount. Every step here uses carType, so it must already hold the extra.
		updateTitle();
		initCurrentMark();
		updateMarkCount();
		updateArrowVisibility();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finishWithResult();
		}
		
		// Returns true for every item, so no menu selection reaches the base class.
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		if (null != getIntent())
			carType = getIntent().getIntExtra("car_type", 0);
	}

	@Override
	public FavoriteItem getFavItem() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.mapChangeCarMark;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.surfaceChanged(holder, format, width, height);
		
		// Runs on each surface change, turning car display mode back on after the surface is
		// resized or recreated.
		setDisplayCarMode(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Resets the view and camera, shifts the center, reloads the saved mark and the arrow
		// state, and only then marks the map view ready.
		EngineApi.MV3D_SetStandardView();
		EngineApi.MV_SetCameraNormal();
		adjustScreenCenter();
		initCurrentMark();
		updateArrowVisibility();
		
		NaviSettings.markMapViewReady();
	}
}
