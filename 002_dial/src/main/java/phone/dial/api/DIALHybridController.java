package phone.dial.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 混合页面控制器: 以 intent 的 url 打开一个 DIALHybridFragment
 */
public class DIALHybridController extends Activity {

	protected DIALHybridFragment mRootFragment;

	private FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = new FrameLayout(this);
		mContainer.setId(View.generateViewId());
		setContentView(mContainer);
		onCreateFragment(new DIALHybridFragment(getIntent().getStringExtra(DIALIntent.DIAL_URL)));
	}

	/**
	 * 显示根 fragment; 子类传入自己的 fragment, 没有 url 时取 intent 的 url
	 */
	protected void onCreateFragment(DIALHybridFragment rootFragment) {
		if (rootFragment.getUrl() == null) {
			rootFragment.setUrl(getIntent().getStringExtra(DIALIntent.DIAL_URL));
		}
		mRootFragment = rootFragment;
		getFragmentManager().beginTransaction().replace(mContainer.getId(), rootFragment).commit();
	}

	@Override
	public void onBackPressed() {
		mRootFragment.onBackPressed();
	}
}
