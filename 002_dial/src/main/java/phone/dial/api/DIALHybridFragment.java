package phone.dial.api;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALHybridWebViewTag;
import phone.dial.api.inter.DIALHybridControllerResult;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.router.base.RouterActionManager;
import phone.dial.util.FileUtil;
import phone.dial.util.RegularUtil;

/**
 * 混合页面: 导航栏, 下拉刷新头部与 DIALWebView; 按协议打开 url, 把 dialhybrid:// 调用交给路由链
 */
public class DIALHybridFragment extends Fragment {

	/**
	 * Cutting this prefix off leaves CHAIN?JSON for bridge.
	 */
	public static final String BRIDGE_SCHEME = "dialhybrid://";

	// 页面回调函数名
	public static final String BRIDGE_CALLBACK = "callback";

	private String mUrl;

	private String mTabName;

	private String mJsFuncName;

	private String[] mJsParams;

	private DIALWebView mWebView;

	private LinearLayout mNavBar;

	private Button mNavLeftBtn;

	private TextView mNavTitle;

	private Button mNavRightBtn;

	private LinearLayout mRefreshHeader;

	private ImageView mRefreshIcon;

	private TextView mRefreshTitle;

	/**
	 * Empty unless a CUSTOM subclass's tag supplies ids. The title indexes are 0 for a short pull,
	 * 1 for far at the top, 2 for far at the bottom and 3 for refreshing. The icon indexes are 0
	 * for pulling and 1 for refreshing.
	 */
	private int[] mRefreshTitleIds = new int[0];

	private int[] mRefreshIconIds = new int[0];

	private List<BaseRouterAction> mReleaseActions = new ArrayList<BaseRouterAction>();

	private DIALHybridControllerResult mHybridControllerResult;

	/**
	 * Android re-creates fragments through the public no-argument constructor. The URL then comes
	 * from setUrl, which DIALHybridController calls when getUrl is null.
	 */
	public DIALHybridFragment() {
	}

	public DIALHybridFragment(String url) {
		mUrl = url;
	}

	/**
	 * With exactly two strings Java picks this overload over the varargs one, because non-varargs
	 * overloads are tried first. So (url, "x") sets the tab name, not a back function.
	 */
	public DIALHybridFragment(String url, String tabName) {
		mUrl = url;
		mTabName = tabName;
	}

	/**
	 * jsFuncName: 返回键时执行的页面函数, jsParams 为其参数
	 */
	public DIALHybridFragment(String url, String jsFuncName, String... jsParams) {
		mUrl = url;
		mJsFuncName = jsFuncName;
		mJsParams = jsParams;
	}

	public DIALHybridFragment(String url, String tabName, String jsFuncName, String... jsParams) {
		this(url, jsFuncName, jsParams);
		mTabName = tabName;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		mNavBar = new LinearLayout(getActivity());
		mNavBar.setGravity(Gravity.CENTER_VERTICAL);
		mNavLeftBtn = new Button(getActivity());
		mNavTitle = new TextView(getActivity());
		mNavTitle.setGravity(Gravity.CENTER);
		mNavRightBtn = new Button(getActivity());
		mNavBar.addView(mNavLeftBtn);
		// Zero width with weight 1 lets the title take all the space between the two buttons.
		mNavBar.addView(mNavTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mNavBar.addView(mNavRightBtn);
		mNavBar.setVisibility(View.GONE);
		root.addView(mNavBar);

		mRefreshHeader = new LinearLayout(getActivity());
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshIcon = new ImageView(getActivity());
		mRefreshTitle = new TextView(getActivity());
		mRefreshHeader.addView(mRefreshIcon);
		mRefreshHeader.addView(mRefreshTitle);
		mRefreshHeader.setVisibility(View.GONE);
		root.addView(mRefreshHeader);

		mWebView = new DIALWebView(getActivity());
		// Every navigation comes back through loadUrl so that bridge, native and tel links are
		// caught. Returning true stops the web view's own load, and loadUrl starts it itself for
		// plain URLs.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(url);
				return true;
			}
		});
		root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// Runs after mWebView exists, since it stores the view in tagged fields. The URL is loaded
		// last, once all views are built.
		setTaggedWebView();

		if (mUrl != null) {
			loadUrl(mUrl);
		}
		return root;
	}

	/**
	 * CUSTOM 类型的子类: 把 web view 放进其 DIALHybridWebViewTag 字段, 并取下拉刷新的文字与图标
	 */
	private void setTaggedWebView() {
		// The annotation is read from the runtime subclass. getFields returns public fields only,
		// inherited ones included. If several fields are tagged, the last one's ids win.
		DIALHybridControllerTag controllerTag = getClass().getAnnotation(DIALHybridControllerTag.class);
		if (controllerTag == null || controllerTag.type() != DIALHybridControllerType.CUSTOM) {
			return;
		}
		for (Field field : getClass().getFields()) {
			DIALHybridWebViewTag webViewTag = field.getAnnotation(DIALHybridWebViewTag.class);
			if (webViewTag != null) {
				try {
					field.set(this, mWebView);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				mRefreshTitleIds = webViewTag.pullToRefreshTitleId();
				mRefreshIconIds = webViewTag.pullToRefreshIconId();
			}
		}
	}

	/**
	 * 按协议打开 url: dialhybrid:// 路由调用, hybrid: 本地缓存页面, native: 原生页面, tel: 拨号, 其余在 web view 中打开
	 */
	public void loadUrl(String url) {
		// The first matching check wins, so the order of these branches decides the route.
		if (RegularUtil.regularDIALHybridProtocol(url)) {
			bridge(url.substring(BRIDGE_SCHEME.length()));
		} else if (RegularUtil.regularHybridUrl(url)) {
			mWebView.loadUrl("file://" + FileUtil.getAppDir(getActivity()) + "/" + url.substring("hybrid:".length()));
		} else if (RegularUtil.regularNativeUrl(url)) {
			try {
				// The class name follows "native:". If the class is not found, the error is
				// printed and nothing opens.
				startActivity(new Intent(getActivity(), Class.forName(url.substring("native:".length()))));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else if (RegularUtil.regularTelUrl(url)) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * CHAIN?JSON, CHAIN 为 local, network 或 component, JSON 经 URL 编码
	 */
	private void bridge(String call) {
		// A call without '?' is ignored.
		int query = call.indexOf('?');
		if (query < 0) {
			return;
		}
		try {
			String chain = call.substring(0, query);
			// Only the JSON part is decoded: "local?%7B%22callback%22%3A%22cb%22%7D" gives chain
			// local and {"callback":"cb"}, so answers go to cb. Without a callback key the name is
			// null and the answer is dropped.
			String json = URLDecoder.decode(call.substring(query + 1), "UTF-8");
			DIALBridgeCallback callback = new DIALBridgeCallback(mWebView,
					new JSONObject(json).optString(BRIDGE_CALLBACK, null));
			// An unknown chain runs nothing. Malformed JSON is printed and runs nothing.
			if ("local".equals(chain)) {
				RouterActionManager.localRouterChainExec(this, json, callback);
			} else if ("network".equals(chain)) {
				RouterActionManager.netWorkRouterChainExec(this, json, callback);
			} else if ("component".equals(chain)) {
				RouterActionManager.componentRouterChainExec(this, json, callback);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回键: 有返回事件时执行页面函数, 否则 web view 后退, 不能后退时关闭控制器
	 */
	public void onBackPressed() {
		if (mJsFuncName != null) {
			// The function name "back" with params a and b gives javascript:back('a','b'). While a
			// function is set, web history and finish are never reached.
			StringBuilder js = new StringBuilder("javascript:").append(mJsFuncName).append('(');
			for (int i = 0; i < mJsParams.length; i++) {
				js.append(i > 0 ? "," : "").append('\'').append(mJsParams[i]).append('\'');
			}
			mWebView.loadUrl(js.append(')').toString());
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 需要生命周期的路由 action, fragment 销毁时释放
	 */
	public void addReleaseAction(BaseRouterAction action) {
		mReleaseActions.add(action);
	}

	public void setHybridControllerResult(DIALHybridControllerResult hybridControllerResult) {
		mHybridControllerResult = hybridControllerResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mHybridControllerResult != null) {
			mHybridControllerResult.onHybridControllerResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示导航栏; 文字为空的按钮不显示, 左边按钮即返回, 右边按钮回调 {"clickBtn":1}
	 */
	public void setNavBar(String title, String leftText, String rightText, final DIALBridgeCallback callback) {
		// leftText and rightText must not be null, since their length decides whether each button
		// shows. The left button runs the same back logic as the back key.
		mNavTitle.setText(title);
		mNavLeftBtn.setText(leftText);
		mNavLeftBtn.setVisibility(leftText.length() > 0 ? View.VISIBLE : View.GONE);
		mNavLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mNavRightBtn.setText(rightText);
		mNavRightBtn.setVisibility(rightText.length() > 0 ? View.VISIBLE : View.GONE);
		mNavRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback("{\"clickBtn\":1}");
			}
		});
		mNavBar.setVisibility(View.VISIBLE);
	}

	public void hiddenNavBar() {
		mNavBar.setVisibility(View.GONE);
	}

	/**
	 * mode: 0 关闭, 1 顶部下拉, 2 底部上拉, 3 两者; 松开足够远时回调 {"dirction":1} (顶部) 或 {"dirction":2} (底部)
	 */
	public void setPullRefresh(int mode, final DIALBridgeCallback callback) {
		mWebView.setPullRefresh(mode, new DIALWebView.OnPullListener() {
			@Override
			public void onPull(int direction, boolean far) {
				// A short pull shows title 0. A far pull shows title 1 at the top or 2 at the
				// bottom. Both use icon 0.
				showRefreshHeader(!far ? 0 : direction == DIALWebView.PULL_TOP ? 1 : 2, 0);
			}

			@Override
			public void onRelease(int direction, boolean far) {
				if (far) {
					// A far release shows the refreshing title and icon and sends the direction to
					// the page. The header then stays until setRefreshComplete. A short release
					// hides it at once.
					showRefreshHeader(3, 1);
					callback.callback("{\"dirction\":" + direction + "}");
				} else {
					setRefreshComplete();
				}
			}
		});
	}

	private void showRefreshHeader(int title, int icon) {
		// The bounds checks keep empty id arrays from throwing; the header is shown either way.
		if (title < mRefreshTitleIds.length) {
			mRefreshTitle.setText(mRefreshTitleIds[title]);
		}
		if (icon < mRefreshIconIds.length) {
			mRefreshIcon.setImageResource(mRefreshIconIds[icon]);
		}
		mRefreshHeader.setVisibility(View.VISIBLE);
	}

	public void setRefreshComplete() {
		mRefreshHeader.setVisibility(View.GONE);
	}

	/**
	 * 没有更多数据时不再响应底部上拉
	 */
	public void setPullRefreshNoData(boolean noData) {
		mWebView.setNoData(noData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each action is released with its own key, and the list is cleared so a later destroy
		// releases nothing twice.
		for (BaseRouterAction action : mReleaseActions) {
			action.releaseRouterAction(action.getActionKey());
		}
		mReleaseActions.clear();
	}
}
