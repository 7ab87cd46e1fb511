/*
 * Fragment subclass marked with the CUSTOM controller type. Its constructors forward their
 * arguments unchanged to the matching DIALHybridFragment constructors. Its annotated web view
 * field carries resource ids for the pull-to-refresh texts and icons, and onCreateView adds
 * nothing to the superclass.
 */
package phone.dial.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import phone.dial.api.DIALHybridFragment;
import phone.dial.api.DIALWebView;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALHybridWebViewTag;

@DIALHybridControllerTag(type = DIALHybridControllerType.CUSTOM)
public class TestHybridFragment extends DIALHybridFragment{
    
    /**
     * Supplies four string ids for the refresh texts and two drawable ids for the icons.
     */
    @DIALHybridWebViewTag(
    		pullToRefreshTitleId= {R.string.pulldown_to_refresh_tip, R.string.released_to_refresh_tip, R.string.release_to_download_more, R.string.refresh_updating}, 
    		pullToRefreshIconId = {R.drawable.default_ptr_flip, R.drawable.default_ptr_rotate})
    public DIALWebView mWebView;
    /**
     * The no-argument form that TestHybridController uses; it passes no URL.
     */
    public TestHybridFragment(){
    	
    }
    public TestHybridFragment(String url,String tabId){
    	super(url ,tabId);
    }
    
    /**
     * The variadic callJsParam arrives as an array; calling with no extra arguments passes an
     * empty array.
     */
    public TestHybridFragment(String url,String tabId,String backEvent,String... callJsParam){
        super(url ,tabId,  backEvent, callJsParam);
    }
    
    public TestHybridFragment(String url,String backEvent,String... callJsParam){
        super(url , backEvent, callJsParam);
    }
    public TestHybridFragment(String url){
        super(url);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
