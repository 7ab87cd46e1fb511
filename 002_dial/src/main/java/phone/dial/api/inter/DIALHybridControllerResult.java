/*
 * Callback that receives activity results forwarded by a hybrid page's controller.
 */
package phone.dial.api.inter;

import android.content.Intent;

/**
 * 接收混合页面控制器的 onActivityResult
 */
public interface DIALHybridControllerResult {

	void onHybridControllerResult(int requestCode, int resultCode, Intent data);
}
