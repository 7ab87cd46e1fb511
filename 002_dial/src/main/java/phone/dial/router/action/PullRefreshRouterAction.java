/*
 * Drives the fragment's pull-to-refresh control from the page: it sets the mode, marks loading
 * complete, or flags that no more data exists. Like the nav bar action, each request instance is
 * kept in actionMap and handed to the fragment with addReleaseAction instead of being released in
 * callNativeExec. The bridge callback is passed on to setPullRefresh.
 */
package phone.dial.router.action;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class PullRefreshRouterAction extends BaseRouterAction {

    public static final String PULL_REFRESH_ROUTER_ACTION = "pullRefreshAction";


    /**
     * {'action':'pullRefreshAction', 'mode':'2', 'complete':1}
     */
    public static final String PULL_REFRESH_MODE = "mode";
    public static final String PULL_NO_DATA = "nodata";
    public static final String PULL_REFRESH_COMPLETE = "complete";

    // 回调的方向,滚动到顶部或者滚动到底部
    public static final String PULL_REFRESH_DIRCTION_CALLBACK = "dirction";
    private static Map<String, PullRefreshRouterAction> actionMap;

    public PullRefreshRouterAction(){
        super();
    }

    public PullRefreshRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = PULL_REFRESH_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback) {
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            PullRefreshRouterAction pullRefreshRouterAction = new PullRefreshRouterAction();
            pullRefreshRouterAction.setActionKey(pullRefreshRouterAction.toString());
            actionMap.put(pullRefreshRouterAction.getActionKey(), pullRefreshRouterAction);
            dialHybridFragment.addReleaseAction(pullRefreshRouterAction);
            pullRefreshRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }


    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonObj, DIALBridgeCallback callback) {
        super.callNativeExec(dialHybridFragment, jsonObj, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonObj);
            // complete 1 takes priority over the other keys, so the documented example carrying
            // both mode 2 and complete 1 only ends the refresh.
            if(jsonObject.has(PULL_REFRESH_COMPLETE) && jsonObject.getInt(PULL_REFRESH_COMPLETE) == 1){
                dialHybridFragment.setRefreshComplete();
            }else{

                // nodata 1 sets the flag and any other number clears it; mode is ignored whenever
                // nodata is present.
                if(jsonObject.has(PULL_NO_DATA)){
                    dialHybridFragment.setPullRefreshNoData(jsonObject.getInt(PULL_NO_DATA) == 1);
                }else{
                    // mode is required on this path; without it getInt throws, the exception is
                    // caught, and nothing is set. A quoted number such as '2' is accepted, because
                    // getInt converts numeric strings.
                    dialHybridFragment.setPullRefresh(jsonObject.getInt(PULL_REFRESH_MODE),callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }
}
