/*
 * Empty activity that sets no layout and only runs the default creation.
 */
package phone.dial.test;

import android.app.Activity;
import android.os.Bundle;

public class TestNativeActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
