/*
 * Builds Universal Image Loader display options and runs short scale pulses on views. Each pulse
 * scales its views from 1.0 to 1.1 and back over 200 ms on a decelerating curve, calling a
 * ViewStateListener's onPress when the animation starts and onRelease when it ends. The OnEnd
 * variants wrap a DismissListener in such a listener so that onDismiss fires only at the end of
 * the pulse.
 */
package com.zenderex.browser.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zenderex.browser.common.callback.DismissListener;
import com.zenderex.browser.common.callback.ViewStateListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BrowserViewUtils {
	/**
	 * No placeholder is shown while loading, for an empty URI or on failure; images are cached in
	 * memory and on disk, decoded as RGB_565 (2 bytes per pixel, no alpha), rotated by EXIF data
	 * and faded in over 1000 ms.
	 */
	public static DisplayImageOptions defaultImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(null)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	/**
	 * Same settings as defaultImageOptions, but the given drawable resource id is shown while
	 * loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions imageOptionsForRes(int optionsForRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(optionsForRes)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(optionsForRes)
				.showImageOnFail(optionsForRes).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(1000)).build();
	}

	public static void pulseTwoViews(final View view1, final View view2,
			final ViewStateListener viewStateListener) {
		AnimatorSet animSetXYS = new AnimatorSet();

		ObjectAnimator scaleXS1 = ObjectAnimator.ofFloat(view1, "scaleX", 1.0f,
				1.1f, 1.0f);
		ObjectAnimator scaleYS1 = ObjectAnimator.ofFloat(view1, "scaleY", 1.0f,
				1.1f, 1.0f);

		ObjectAnimator scaleXS2 = ObjectAnimator.ofFloat(view2, "scaleX", 1.0f,
				1.1f, 1.0f);
		ObjectAnimator scaleYS2 = ObjectAnimator.ofFloat(view2, "scaleY", 1.0f,
				1.1f, 1.0f);

		// Android's cancel also ends the animator with onAnimationEnd, so onRelease still fires
		// after a cancel while the cancel hook does nothing.
		animSetXYS.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				viewStateListener.onPress();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				viewStateListener.onRelease();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// The set's duration overrides each child's, and with three keyframes the 1.1 peak falls
		// halfway, about 100 ms in.
		animSetXYS.setDuration(200);
		animSetXYS.setInterpolator(new DecelerateInterpolator());
		// All four animators start at once, so both views pulse in step.
		animSetXYS.playTogether(scaleXS1, scaleYS1, scaleXS2, scaleYS2);
		animSetXYS.start();
	}

	public static void pulseTwoViewsOnEnd(final View view1, final View view2,
			final DismissListener dismissListener) {
		// The press callback is ignored; only the end of the pulse is forwarded to onDismiss.
		pulseTwoViews(view1, view2, new ViewStateListener() {
			@Override
			public void onPress() {

			}

			@Override
			public void onRelease() {
				dismissListener.onDismiss();
			}
		});
	}

	public static void pulseView(final View view,
			final ViewStateListener viewStateListener) {
		AnimatorSet animSetXYS = new AnimatorSet();

		ObjectAnimator scaleXS1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f,
				1.1f, 1.0f);
		ObjectAnimator scaleYS1 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f,
				1.1f, 1.0f);

		animSetXYS.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				viewStateListener.onPress();
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				viewStateListener.onRelease();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		animSetXYS.setDuration(200);
		animSetXYS.setInterpolator(new DecelerateInterpolator());
		// play().with() starts the two scale animators together, the same effect as playTogether
		// for two.
		animSetXYS.play(scaleXS1).with(scaleYS1);
		animSetXYS.start();
	}

	public static void pulseViewOnEnd(final View view,
			final DismissListener dismissListener) {
		pulseView(view, new ViewStateListener() {
			@Override
			public void onPress() {

			}

			@Override
			public void onRelease() {
				dismissListener.onDismiss();
			}
		});
	}
}
