/*
 * Shows a live stream in this image view by handing a URL to an MjpegDecoder and stretching frames
 * to fill the view. loadImage stops and drops any previous decoder before it creates and starts a
 * new one, so the view holds at most one decoder at a time. cancelLoad stops the current decoder
 * but keeps the reference, which the next loadImage stops again before replacing it.
 */
package com.tortafen.utility.widget;

import app.util.MjpegDecoder;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CctvImageView extends ImageView  
{
	String currentUrl = "";
	
	MjpegDecoder imageLoadTask;
	
	public CctvImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
	}

	void initView()
	{
		setScaleType(ScaleType.FIT_XY);
	}
	 
	public void loadImage(Application context,String url,int failImg, MjpegDecoder.MjpegListener listener)
	{	
		try
		{	
			if(imageLoadTask != null)
			{
				imageLoadTask.stopDecoding();
				imageLoadTask = null;
			}
			
			// The placeholder is only shown for a new URL; the stream is restarted either way
			if(currentUrl.equals(url) == false)
			{
				currentUrl = url;		
				try
				{
					this.setImageResource(failImg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				catch(OutOfMemoryError error)
				{
					error.printStackTrace();
				}
				
			}
			// currentUrl equals url here in both branches, so the decoder always gets the
			// requested address even when the placeholder step was skipped.
			imageLoadTask = new MjpegDecoder(context,currentUrl,listener);
			imageLoadTask.start();
		}
		catch(NullPointerException ex)
		{
			ex.printStackTrace();
		}
		
		// This runs even after a caught NullPointerException, so the view becomes visible whether
		// or not a decoder started.
		this.setVisibility(View.VISIBLE);
	}
	
	public void cancelLoad()
	{
		if(imageLoadTask != null)
		{
			try
			{
				imageLoadTask.stopDecoding();
			}
			catch(UnsupportedOperationException ex)
			{
				ex.printStackTrace();
			}
			
		}
	}

}
