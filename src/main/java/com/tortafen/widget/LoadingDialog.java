package com.tortafen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

/**
 * A simple loading dialog with an animated UI.
 */
public class LoadingDialog extends AlertDialog {

	private AnimationDrawable frameAnimation;

	public LoadingDialog(Context context) {
		// Translucent theme, so only the animated content shows over the screen.
		super(context, android.R.style.Theme_Translucent);
	}

	@Override
	public void dismiss() {
		// Stop only after dismissing so the last frame is not visible while it stops.
		super.dismiss();

		if (null != frameAnimation) {
			frameAnimation.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.loadingDialog);
		initAnimation();
	}

	@Override
	public void show() {
		// The first show creates the dialog and runs onCreate, so the animation is bound before it
		// is started here.
		super.show();

		if (null != frameAnimation) {
			frameAnimation.start();
		}
	}

	/**
	 * Bind the background animation to the given view.
	 */
	private void bindAnimationView(View root) {
		// With no image view in the layout the animation stays null and show/dismiss skip it.
		if (null == root) {
			return;
		}

		root.setBackgroundResource(DrawableRes.loadingAnimation);
		frameAnimation = (AnimationDrawable) root.getBackground();
	}

	/**
	 * Find the animation view and bind the background animation to it.
	 */
	private void initAnimation() {
		final View root = findViewById(ResourceIds.loadingImage);
		bindAnimationView(root);
	}

	/**
	 * A factory class used to get an instance of this dialog.
	 */
	static public abstract class LoadingDialogFactory {

		/**
		 * Get an instance of a loading dialog and show it.
		 */
		public static LoadingDialog createAndShow(final Context context, final boolean isCancelable) {
			final LoadingDialog dialog = new LoadingDialog(context);
			dialog.setCancelable(isCancelable);
			dialog.show();

			return dialog;
		}
	}
}
