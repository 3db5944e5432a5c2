/*
 * Playback bar for a demo, built from an inflated layout, that forwards button and seek-bar input
 * to a single DemoBarListener. The play and rewind buttons run animations that slide the control
 * panel out and back in. demoTranslated records which of those two states is showing, and
 * applyMode reads it to restore visibility. The lock and pause flags live in the static DemoState,
 * so they outlive any one widget and are shared by all of them.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.res2.AnimRes;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

public class DemoBarWidget extends ConstraintLayout {

	private ImageView playButton;
	private ConstraintLayout panel;
	private ImageView rewindButton;
	private ImageView lockButton;
	private ImageView stopButton;
	private ImageView pauseButton;
	private ImageView toggleButton;

	private SeekBar progressBar;
	/**
	 * This is set to true only when the show animation ends, and cleared as soon as the hide
	 * animation starts.
	 */
	private boolean demoTranslated;
	/**
	 * This stays null until setDemoBarInterface is called. While it is null, every handler returns
	 * early, so the lock button does not flip DemoState.
	 */
	private DemoBarListener listener;

	public interface DemoBarListener {
		void onPlay();
		void onRewind();
		void onToggleLock();
		void onStop();
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
	}


	public DemoBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private int getResLayout() {
		return LayoutIds.demoBar;
	}

	/**
	 * Binds all child views (buttons + progress) via findViewById.
	 */
	private void bindViews() {
		playButton = (ImageView) findViewById(ResourceIds.demoPlayButton);
		panel = (ConstraintLayout) findViewById(ResourceIds.demoPanel);
		rewindButton = (ImageView) findViewById(ResourceIds.demoRewindButton);
		lockButton = (ImageView) findViewById(ResourceIds.demoLockButton);
		pauseButton = (ImageView) findViewById(ResourceIds.demoPauseButton);
		toggleButton = (ImageView) findViewById(ResourceIds.demoToggleButton);
		stopButton = (ImageView) findViewById(ResourceIds.demoStopButton);
		progressBar = (SeekBar) findViewById(ResourceIds.demoSeekBar);
	}

	/**
	 * Runs the animation, then hides the panel and play button and shows the rewind button.
	 */
	private void playShowAnimation() {
		// The state changes wait for onAnimationEnd, so getDemoTranslated reports false while the
		// show animation is still running.
		Animation transition = AnimationUtils.loadAnimation(getContext(), AnimRes.demoShow);
		transition.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				setDemoTranslated(true);
				panel.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
				rewindButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		this.startAnimation(transition);
	}

	/**
	 * Inflates the layout, binds the child views and attaches their listeners.
	 */
	private void initViews() {
		// The layout is attached to this view first, so bindViews can find the children.
		// bindListeners must run after bindViews, because it dereferences every bound view.
		inflate(this.getContext(), this.getResLayout(), this);
		this.bindViews();
		this.bindListeners();
	}


	private void bindListeners() {
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playShowAnimation();
			}
		});

		rewindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playHideAnimation();
			}
		});
		lockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is notified before the flags change, so during onToggleLock,
				// isLockActive still returns the old lock value. After that, lock is flipped,
				// pause is cleared, and the icon is refreshed.
				if(listener != null) {
					listener.onToggleLock();
				} else {
					return;
				}
				DemoState.setLocked(!DemoState.isLocked());
				DemoState.setPaused(false);
				updateLockBackground();
			}
		});

		stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onStop();
				} else {
					return;
				}
			}
		});
		// The toggle button is wired to onRewind and the pause button to onPlay. Only these two
		// calls are made; no local state changes.
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onRewind();
				} else {
					return;
				}
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onPlay();
				} else {
					return;
				}
			}
		});
		// Every progress change is forwarded, whether it comes from the user or from code, and the
		// fromUser flag lets the listener tell them apart.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(listener != null) {
					listener.onProgressChanged(seekBar, progress, fromUser);
				} else {
					return;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * Starts the hide animation and resets visibility and state.
	 */
	private void playHideAnimation() {
		// Unlike the show path, visibility is restored when the animation starts. demoTranslated
		// is cleared right after startAnimation rather than when the animation ends.
		Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.demoHide);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				rewindButton.setVisibility(GONE);
				playButton.setVisibility(View.VISIBLE);
				panel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		this.startAnimation(animation);
		setDemoTranslated(false);
	}

	/**
	 * Updates the lock button icon based on current demo lock state.
	 */
	private void updateLockBackground() {
		if(DemoState.isLocked()) {
			lockButton.setBackgroundResource(DrawableRes.lockedIcon);
		} else {
			lockButton.setBackgroundResource(DrawableRes.unlockedIcon);
		}
	}
	public boolean getDemoTranslated() {
		return demoTranslated;
	}

	public SeekBar getProgress() {
		return progressBar;
	}

	public void setDemoBarInterface(DemoBarListener i) {
		this.listener = i;
	}

	public void setDemoTranslated(boolean demoTranslated) {
		this.demoTranslated = demoTranslated;
	}

	/**
	 * Applies visibility/behavior based on current demo mode.
	 */
	public void applyMode(int demoPlaySatus) {
		// Status 1 restores the controls that match demoTranslated and refreshes the lock icon.
		// Any other value hides only the panel, leaving the play and rewind buttons as they are,
		// and clears both shared flags.
		if(demoPlaySatus == 1) {
			if(demoTranslated) {
				panel.setVisibility(View.GONE);
				rewindButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
			} else {
				panel.setVisibility(View.VISIBLE);
				rewindButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			}
			updateLockBackground();
		} else {
			panel.setVisibility(View.GONE);
			DemoState.setLocked(false);
			DemoState.setPaused(false);
		}
	}

	/**
	 * Sets the progress bar maximum and current value.
	 */
	public void setProgressValues(int max, int progress) {
		// The max is set before the progress because SeekBar clamps progress to the current max.
		// With an old max of 100, setting progress 300 before a max of 500 would leave it at 100.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}

	/**
	 * Holds shared demo state for pause and lock toggles across UI interactions.
	 */
	public abstract static class DemoState {
		/**
		 * Because these flags are static, every DemoBarWidget in the process reads and writes the
		 * same two values. isLockActive and isLocked return the same flag, and setPausedState and
		 * setPaused write the same flag; only the public ones are visible outside the package.
		 */
		private static boolean paused;
		private static boolean locked;

		public static boolean isPaused() {
			return paused;
		}

		public static boolean isLockActive() {
			return locked;
		}

		static boolean isLocked() {
			return locked;
		}
		/**
		 * This clears both flags without touching any widget, so a lock icon already shown keeps
		 * its old image until applyMode or a lock click refreshes it.
		 */
		public static void reset() {
			paused = false;
			locked = false;
		}
		public static void setPausedState(boolean isPause) {
			paused = isPause;
		}
		static void setPaused(boolean isPause) {
			paused = isPause;
		}

		static void setLocked(boolean isLocked) {
			locked = isLocked;
		}
	}

}
