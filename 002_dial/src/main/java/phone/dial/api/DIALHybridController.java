package phone.dial.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * 混合页面控制器: 以 intent 的 url 打开一个 DIALHybridFragment
 */
public class DIALHybridController extends Activity {

	protected DIALHybridFragment mRootFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment gets the intent's url here. onCreateFragment fills it in again only when it
		// is null.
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
		getFragmentManager().beginTransaction().replace(android.R.id.content, rootFragment).commit();
	}

	@Override
	public void onBackPressed() {
		// Back goes wholly to the fragment, which finishes this activity when the page cannot go
		// back.
		mRootFragment.onBackPressed();
	}
}
