/*
 * Ignores the fragment it receives and passes a new, empty TestHybridFragment to the superclass
 * instead.
 */
package phone.dial.test;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;

public class TestHybridController extends DIALHybridController {
	
	@Override
	protected void onCreateFragment(DIALHybridFragment rootFragment) {
		super.onCreateFragment(new TestHybridFragment());
	}
}
