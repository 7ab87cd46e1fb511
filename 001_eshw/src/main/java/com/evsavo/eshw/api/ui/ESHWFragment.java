/*
 * WebView fragment created by ESHWController. Each constructor forwards its URL, tab name and
 * optional JavaScript function name with parameters unchanged to DIALHybridFragment. onCreateView
 * adds nothing to the parent's view.
 */
package com.evsavo.eshw.api.ui;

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
public class ESHWFragment extends DIALHybridFragment {
    /**
     * Never assigned in this class; only the DIALHybridWebViewTag annotation marks it for the DIAL
     * hybrid classes.
     */
    @DIALHybridWebViewTag
    public DIALWebView mWebView;

    public ESHWFragment() {
        super();
    }

    public ESHWFragment(String url) {
        super(url);
    }

    /**
     * jsParams is varargs, so it may be empty when only a function name is given.
     */
    public ESHWFragment(String url, String jsFuncName, String... jsParams) {
        super(url, jsFuncName, jsParams);
    }

    public ESHWFragment(String url, String tabName) {
        super(url, tabName);
    }

    public ESHWFragment(String url, String tabName, String jsFuncName, String... jsParams) {
        super(url, tabName, jsFuncName, jsParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
