/*
 * Runs one photo query off the UI thread and hands the resulting list to a callback. onPreExecute
 * shows a toast first. doInBackground builds a request from the keyword and search type stored by
 * the constructor and calls the server. onPostExecute then passes the photo list to the callback
 * on the UI thread.
 */
package com.tortafen.widget;

import app.util.ListResultHandler;
import app.api.ServerApi;
import app.json.request.PagedRoadRequest;
import app.res2.ResourceIds2;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortafen.model.PhotoListResult;

import java.util.ArrayList;

/**
 * An extension of AsyncTask for fetching photo information.
 */
public class FetchTask extends AsyncTask {

	Activity activity;
	String keyword;
	ListResultHandler callback;
	int searchType;

	/**
	 * Create a new task for the given keyword and search type.
	 */
	public FetchTask(Activity activity, final String keyword, int searchType, final ListResultHandler callback) {
		this.activity = activity;
		this.keyword = keyword;
		this.callback = callback;
		this.searchType = searchType;
	}
	
	/**
	 * Arguments passed to execute are ignored, and the request uses only the constructor's keyword
	 * and search type.
	 */
	protected PhotoListResult fetchInBackground(final String... params) {
		final PagedRoadRequest req = new PagedRoadRequest("", keyword, 0, 1, searchType);
		return ServerApi.getPhotos(activity, req);
	}

	protected void deliverResult(PhotoListResult result) {
		super.onPostExecute(result);

		final ArrayList p = result.getPhotoDataList();

		// When the photo list is null the callback is never called, so callers get no signal in
		// that case.
		if (null != p) {
			callback.handle(p);
		}
	}

	public void showStartToast() {
		Toast.makeText(activity, ResourceIds2.fetchStartMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((PhotoListResult)result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		showStartToast();
	}


}
