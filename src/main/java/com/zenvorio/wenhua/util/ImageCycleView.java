/*
 * Stacks one ImageView per URL in a FrameLayout and keeps only the one at `current` visible. A
 * main-looper handler runs cycleRun, which hides the current image, moves to the next one, fades
 * it in and posts itself again. setImageResources rebuilds the stack and restarts the cycle.
 * Attaching to a window restarts the cycle and detaching stops it. The listener loads each picture
 * and receives each click.
 */
package com.zenvorio.wenhua.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片叠放在一起，每隔几秒显示下一张。图片由监听器加载，点击也交给监听器。
 */
public class ImageCycleView extends FrameLayout {

	/** 每张图片停留的时间 */
	private static final long CYCLE_DELAY = 3000;

	/**
	 * Bound to the main looper, so every step changes views on the UI thread.
	 */
	private final Handler cycleHandler = new Handler(Looper.getMainLooper());
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Index of the visible image; it is reset to 0 whenever the images are replaced.
	 */
	private int current = 0;

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface ImageCycleViewListener {
		/** 把 imageURL 的图片加载到 imageView */
		void displayImage(String imageURL, ImageView imageView);

		/** 点击了第 position 张图片 */
		void onImageClick(int position, View imageView);
	}

	/**
	 * Replaces the pictures shown. The first one shows at once; with more than one, the next
	 * follows every CYCLE_DELAY ms, back to the first after the last.
	 */
	public void setImageResources(ArrayList<String> imageUrlList,
			final ImageCycleViewListener listener) {
		// Cancels any pending step before the list is rebuilt, so no step runs against views that
		// are being removed.
		cycleHandler.removeCallbacks(cycleRun);
		removeAllViews();
		imageViews.clear();
		current = 0;
		// A null list leaves the view empty and posts no step.
		if (imageUrlList == null) {
			return;
		}
		for (int i = 0; i < imageUrlList.size(); i++) {
			// Copied into a final local so that each click reports its own index in the list.
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			imageView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			addView(imageView);
			imageViews.add(imageView);
			listener.displayImage(imageUrlList.get(i), imageView);
		}
		startCycle();
	}

	private void startCycle() {
		cycleHandler.removeCallbacks(cycleRun);
		// With zero or one image there is nothing to switch to, so nothing is posted.
		if (imageViews.size() > 1) {
			cycleHandler.postDelayed(cycleRun, CYCLE_DELAY);
		}
	}

	// 显示下一张
	private final Runnable cycleRun = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() < 2) {
				return;
			}
			imageViews.get(current).setVisibility(View.INVISIBLE);
			// Wraps around: with 3 images and current at 2, (2 + 1) % 3 gives 0.
			current = (current + 1) % imageViews.size();
			ImageView next = imageViews.get(current);
			next.setVisibility(View.VISIBLE);
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(500);
			next.startAnimation(fadeIn);
			// The runnable posts itself again, so at most one step is pending; removeCallbacks
			// ends the chain.
			cycleHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// After reattaching, the cycle waits a full delay again and continues from the current
		// image.
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the step chain while the view is off screen, so the pending step no longer keeps
		// the view referenced.
		cycleHandler.removeCallbacks(cycleRun);
		super.onDetachedFromWindow();
	}
}
