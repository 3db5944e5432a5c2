/*
 * Shows or hides a blinking roadkill icon in place of a voice frame. showRoadkill blinks the image
 * and sets its icon for an info with a positive ID; otherwise it hides the image and shows the
 * voice frame. One alpha animation, made on first use, is shared by every image view it starts on.
 */
package app.settings;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res2.DrawableRes;

import kr.co.citus.engine.struct.ROADKILL_GUIDEINFO;

public abstract class RoadkillViewHelper {

    private static Animation blinkAnimation;

    /**
     * Visibility is checked first, so a second call changes nothing; the animation is cleared only
     * when the image was not gone.
     */
    public static void hideRoadkill(ImageView imageView, FrameLayout voiceFrame) {
        if (voiceFrame.getVisibility() != View.VISIBLE)
            voiceFrame.setVisibility(View.VISIBLE);
        if (imageView.getVisibility() != View.GONE) {
            imageView.setVisibility(View.GONE);
            imageView.clearAnimation();
        }
    }

    // 顯示路殺 image icon
    private static void setRoadkillIcon(ROADKILL_GUIDEINFO rgi, ImageView imageView) {
        // Types 1 to 5 have their own icons; 0 and any other value use the default icon.
        switch (rgi.type) {
            case 0:
                imageView.setImageResource(DrawableRes.roadkillDefault);
                break;
            case 1:
                imageView.setImageResource(DrawableRes.roadkillType1);
                break;
            case 2:
                imageView.setImageResource(DrawableRes.roadkillType2);
                break;
            case 3:
                imageView.setImageResource(DrawableRes.roadkillType3);
                break;
            case 4:
                imageView.setImageResource(DrawableRes.roadkillType4);
                break;
            case 5:
                imageView.setImageResource(DrawableRes.roadkillType5);
                break;
            default:
                imageView.setImageResource(DrawableRes.roadkillDefault);
                break;
        }
    }

    // 顯示 路殺 image 閃爍
    private static void startBlink(ImageView imageView, FrameLayout voiceFrame) {
        // 路殺影像出現時 voiceFrame 藏起來
        voiceFrame.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        // Fades from opaque to transparent over 1000 ms and then back, repeating without end, so
        // one full blink takes 2 seconds.
        if (blinkAnimation == null) {
            blinkAnimation = new AlphaAnimation(1, 0);
            blinkAnimation.setDuration(1000);
            blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
        }

        imageView.startAnimation(blinkAnimation);

    }

    /**
     * 路殺圖，如果 infos 不為 null 且 ID 大於 0，開始顯示。
     * 否則隱藏，並顯示 voiceFrame
     */
    public static void showRoadkill(ROADKILL_GUIDEINFO infos, ImageView imageView, FrameLayout voiceFrame) {
        // A null info or an ID of 0 or below counts as no roadkill.
        if (infos == null || infos.ID <= 0)
            hideRoadkill(imageView, voiceFrame);
        else {
            startBlink(imageView, voiceFrame);
            setRoadkillIcon(infos, imageView);
        }
    }
}
