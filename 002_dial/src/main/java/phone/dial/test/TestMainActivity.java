/*
 * Launch screen that starts cache initialisation and keeps its button unclickable until a
 * broadcast with the init-complete action arrives. A click then opens "hybrid:test_main.html"
 * through TestHybridController and closes this screen. The receiver is registered in onCreate and
 * unregistered in onDestroy, which also stops the config service.
 */
package phone.dial.test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evsavo.zippackage.CacheInit;
import com.evsavo.zippackage.config.ConfigManager;
import com.evsavo.zippackage.protocol.ProtocolConfig;

import phone.dial.api.DIALIntent;

public class TestMainActivity extends Activity {

	private Button testBtn;
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter already limits it, so a stray intent
			// cannot enable the button.
			if ("com.evsavo.zippackage.init.complete.action".equals(intent.getAction())) {
				testBtn.setClickable(true);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_main_act);
		testBtn = findViewById(R.id.test_main_btn);
		testBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 DIALIntent h5Intent = new DIALIntent(TestMainActivity.this,TestHybridController.class,
				 "hybrid:test_main.html");
				 startActivity(h5Intent);
				 // Finishing here removes the launch screen, so going back from the hybrid page
				 // does not return to it.
				 finish();
			}
		});
		// Must come after setOnClickListener, because that call makes the view clickable again.
		testBtn.setClickable(false);
		// The receiver is registered before initCache runs, so the completion broadcast cannot
		// arrive before anyone is listening.
		IntentFilter intentFilter  = new IntentFilter("com.evsavo.zippackage.init.complete.action");
		registerReceiver(mBroadcastReceiver, intentFilter);
		ProtocolConfig.CACHE_CONFIG_URL = "http://203.0.113.10:8080/config/git/fetch.htm?repo=demo";
		CacheInit.getInstance().initCache(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls share one try, so if unregistering throws, stopConfigService is skipped.
		try {
			unregisterReceiver(mBroadcastReceiver);
			ConfigManager.getInstance().stopConfigService(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
