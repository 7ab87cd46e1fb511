/*
 * Hybrid controller that ignores the fragment passed to onCreateFragment and gives the parent a
 * new ESHWFragment instead.
 */
package com.evsavo.eshw.api.ui;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;

public class ESHWController extends DIALHybridController {

    @Override
    protected void onCreateFragment(DIALHybridFragment rootFragment) {
        super.onCreateFragment(new ESHWFragment());
    }
}
