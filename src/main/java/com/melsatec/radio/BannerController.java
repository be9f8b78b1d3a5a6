package com.melsatec.radio;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for a banner shown either through a layout ViewStub or by inflating it into a given
 * ViewGroup; subclasses supply the ids and the setup.
 */
public abstract class BannerController {

	ActivityViewCallback bannerView;
	boolean visible = false;
	private boolean hidden = false;

	/**
	 * Controls whether the banner should be shown or not.
	 *
	 * @return True if banner should be shown, false otherwise
	 */
	protected abstract boolean isEnabled();

	/**
	 * Convenience method for showing controls using a ViewStub placeholder defined
	 * in the layout xml.
	 *
	 * @param activity The activity with the inflated layout that contains the ViewStub
	 * @return True if controls were shown successfully,
	 *         false if there was an error or the parent function is not
	 *         currently setup to show controls
	 */
	public boolean show(Activity activity) {
		boolean showControls = false;
		// A disabled banner or a null activity returns false before any view lookup.
		if (!isEnabled() || activity == null) {
			return false;
		}
		ViewStub viewStub = (ViewStub) activity.findViewById(getStubId());
		if (activity != null && viewStub != null) {
			// Only large screens inflate the banner; on other screens the stub is hidden below.
			if (ScreenSizeCheck.isLargeScreen(activity)) {
				float screenDensity =
					activity != null ? activity.getResources().getDisplayMetrics().density : 1.0F;
				// Converts 50 dp to pixels with rounding; at density 2.0 this gives (int) 100.5 =
				// 100 px.
				int minHeight = (int)(screenDensity * 50.0F + 0.5F);
				viewStub.setLayoutResource(getLayoutId());
				// The inflated view keeps the id from its own layout.
				viewStub.setInflatedId(View.NO_ID);
				View inflated = viewStub.inflate();
				if (inflated != null) {
					if (minHeight > 0)
						inflated.setMinimumHeight(minHeight);
					showControls = onInflated(activity, inflated);
				}
			}
			// Any failure, including onInflated returning false, sets the stub to GONE so it takes
			// no space.
			if (!showControls)
				viewStub.setVisibility(View.GONE);
		}
		return showControls;
	}

	/**
	 * Inflates the controls into the given view group and, on small screens,
	 * slides them out in the given direction after a delay.
	 *
	 * @param activity           The parent activity
	 * @param viewGroup          The group the inflated controls are added to
	 * @param animationDirection The direction of the slide animation
	 * @return True if the controls were inflated and added, false otherwise
	 */
	public boolean showAnimated(Activity activity, ViewGroup viewGroup, AnimationDirection animationDirection) {
		boolean showControls = false;
		if (activity == null || viewGroup == null) {
			return false;
		}
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		int layoutId = getLayoutId();
		View inflatedView = null;
		// When disabled nothing is inflated and the method returns false.
		if (isEnabled()) {
			if (layoutInflater != null) {
				inflatedView = layoutInflater.inflate(layoutId, null);
				// The view is added whatever onInflated returns.
				if (inflatedView != null)
					onInflated(activity, inflatedView);
			}
		}
		if (inflatedView != null) {
			viewGroup.addView(inflatedView);
			// Only animate on small screens
			switch (animationDirection) {
				case UP:
					if (SmallScreenCheck.isSmallScreen(activity)) {
						Handler handler = new Handler();
						// Slides the banner up by its own height over 500 ms, starting 20 seconds
						// after it is added.
						TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, -1.0f);
						translateAnimation.setDuration(500L);
						translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
						translateAnimation.setAnimationListener(new ViewAnimationListener(inflatedView));
						// new Handler() binds to the calling thread's looper, so showAnimated must
						// be called on a looper thread such as the UI thread.
						handler.postDelayed(new AnimationStarter(inflatedView, translateAnimation), 20000L);
					}
					break;
				case DOWN:
					if (SmallScreenCheck.isSmallScreen(activity)) {
						Handler handler = new Handler();
						// Same as UP, but slides down by its own height.
						TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
						translateAnimation.setDuration(500L);
						translateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
						translateAnimation.setAnimationListener(new ViewAnimationListener(inflatedView));
						handler.postDelayed(new AnimationStarter(inflatedView, translateAnimation), 20000L);
					}
					break;
			}
			// True whenever a view was added, even if no animation was scheduled.
			showControls = true;
		}
		return showControls;
	}

	/**
	 * Returns the id of a ViewStub defined in a layout that will be used to
	 * inflate this controller.
	 *
	 * @return id for a ViewStub object located in activity layout
	 */
	protected abstract int getStubId();

	/**
	 * Returns the id of the layout that should be inflated to show the view.
	 *
	 * @return resource id defined in xml layout file
	 */
	protected abstract int getLayoutId();

	/**
	 * Callback after the layout is inflated
	 *
	 * @param activity the parent activity
	 * @param layout   the inflated layout
	 * @return True if controls were initialized successfully, false on error
	 */
	protected abstract boolean onInflated(Activity activity, View layout);

	/**
	 * Callback after the view is shown
	 *
	 * @param activity the parent activity
	 */
	protected void onShown(Activity activity) {
	}

	/**
	 * Callback after the view is hidden
	 *
	 * @param activity the parent activity
	 */
	protected void onHidden(Activity activity) {
	}

	/**
	 * Callback after the view is dismissed
	 *
	 * @param activity the parent activity
	 */
	protected void onDismissed(Activity activity) {
	}
}
