/*
 * A WebView with JavaScript on that turns vertical drags at the top or bottom edge into pull
 * events. onTouchEvent records the down point and fixes a direction on the first move that
 * qualifies. It then reports each move with whether it passed 80 dp, and reports the release.
 * Moves it claims are consumed, so the page does not scroll.
 */
package phone.dial.api;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 混合页面的 WebView: 开启 JavaScript, 在页面顶部下拉或底部上拉时做下拉刷新
 */
public class DIALWebView extends WebView {

	public static final int PULL_TOP = 1;

	public static final int PULL_BOTTOM = 2;

	/**
	 * 拖动与松开; direction 为 PULL_TOP 或 PULL_BOTTOM, far 表示拖动已足够远
	 */
	public interface OnPullListener {

		void onPull(int direction, boolean far);

		void onRelease(int direction, boolean far);
	}

	// 0 关闭, 1 顶部, 2 底部, 3 两者
	private int mPullMode;

	private boolean mNoData;

	private OnPullListener mPullListener;

	private float mDownY;

	private int mDirection;

	private final float mPullDistance;

	public DIALWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// 80 dp in pixels, e.g. 160 px at density 2.
		mPullDistance = 80 * context.getResources().getDisplayMetrics().density;
	}

	public void setPullRefresh(int mode, OnPullListener listener) {
		mPullMode = mode;
		mPullListener = listener;
	}

	public void setNoData(boolean noData) {
		mNoData = noData;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullListener != null) {
			// Computed before the switch, so on DOWN it uses the old point; that case does not
			// read it.
			float dy = event.getY() - mDownY;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDirection = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDirection == 0) {
					// Modes are bit sets: mode 3 has both PULL_TOP and PULL_BOTTOM.
					if (dy > 0 && (mPullMode & PULL_TOP) != 0 && getScrollY() == 0) {
						mDirection = PULL_TOP;
					} else if (dy < 0 && (mPullMode & PULL_BOTTOM) != 0 && !mNoData && isAtBottom()) {
						mDirection = PULL_BOTTOM;
					}
				}
				if (mDirection != 0) {
					mPullListener.onPull(mDirection, isFar(dy));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDirection != 0) {
					int direction = mDirection;
					// A cancel never counts as far. The direction is cleared before the callback
					// so the next gesture starts fresh.
					boolean far = event.getActionMasked() == MotionEvent.ACTION_UP && isFar(dy);
					mDirection = 0;
					mPullListener.onRelease(direction, far);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isFar(float dy) {
		return (mDirection == PULL_TOP ? dy : -dy) >= mPullDistance;
	}

	private boolean isAtBottom() {
		// Content height is in CSS pixels, so it is scaled to view pixels before the compare.
		return getScrollY() + getHeight() >= (int) (getContentHeight() * getScale());
	}
}
