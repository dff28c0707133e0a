/*
 * A centered, transparent layout that hosts an in-app message web view inside a single elevated
 * card. Callers load a URL, run the fade entry and exit animations, step back through page
 * history, and save or restore the web view's history through a nested bundle. saveState and
 * restoreState share one bundle key, so state written by one can be read back by the other after
 * the view is recreated.
 */
package ai.meldavex.inapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

class InAppContentView extends LinearLayout {

	// constants

	private static final String KEY_WEB_VIEW_STATE = "EXTRA_WEB_VIEW_HISTORY";

	private final WebView mWebView;

	// public methods

	public InAppContentView(Context context, WebView webView) {
		super(context);
		mWebView = webView;
		setGravity(Gravity.CENTER);

		// The card is the layout's only child and fills it, and the web view is the card's only
		// child.
		CardView cardView = createContentView();
		addView(cardView);
	}

	public void applyEntryEffect(Context context) {
		Animation animation = getEntryEffect(context);
		if (animation != null) {
			startAnimation(animation);
		}
	}

	/**
	 * Returns true only if an exit animation was started; on false the listener is never attached,
	 * so the caller must finish closing by itself.
	 */
	public boolean applyExitEffect(Context context, Animation.AnimationListener animationListener) {
		Animation animation = getExitEffect(context);
		if (animation != null) {
			animation.setAnimationListener(animationListener);
			startAnimation(animation);
			return true;
		} else {
			return false;
		}
	}

	public Animation getEntryEffect(Context context) {
		Animation animation = AnimationMatcher.match("fadein", context, "entry");
		// Sets every matched animation to 400 ms, whatever its own duration was.
		animation.setDuration(400L);
		return animation;
	}

	public Animation getExitEffect(Context context) {
		Animation animation = AnimationMatcher.match("fadeout", context, "exit");
		animation.setDuration(400L);
		return animation;
	}

	/**
	 * Returns true when the back step was used for web history, so the caller should not close the
	 * message.
	 */
	public boolean goBackIfPossible() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void restoreState(Bundle bundle) {
		// When the nested bundle is absent, for example on a first start, the web view is left as
		// it is.
		Bundle webViewState = bundle.getBundle(KEY_WEB_VIEW_STATE);
		if (webViewState != null) {
			mWebView.restoreState(webViewState);
		}
	}

	public void saveState(Bundle bundle) {
		// The state is written into a fresh bundle, so nothing left from an earlier save is
		// carried over.
		Bundle webViewState = new Bundle();
		mWebView.saveState(webViewState);
		bundle.putBundle(KEY_WEB_VIEW_STATE, webViewState);
	}

	// private methods

	private CardView createContentView() {
		CardView cardView = new CardView(getContext(), null);

		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The web view, card and this layout are all transparent, so only the page content and the
		// card's 20-unit shadow are drawn over the screen.
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		cardView.setCardBackgroundColor(Color.TRANSPARENT);
		cardView.setBackgroundColor(Color.TRANSPARENT);
		setBackgroundColor(Color.TRANSPARENT);
		cardView.addView(mWebView);
		cardView.setCardElevation(20f);
		cardView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return cardView;
	}
}
