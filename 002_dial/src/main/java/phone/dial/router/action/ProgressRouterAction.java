/*
 * Shows or closes a single progress dialog when the page asks. The dialog is kept in a static
 * field, so a close request reaches a dialog opened by an earlier request's instance, and each new
 * show first dismisses the previous dialog. Each request instance is released at the end of
 * callNativeExec, and the page gets no reply.
 */
package phone.dial.router.action;

import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class ProgressRouterAction extends BaseRouterAction {

    public static final String PROGRESS_ROUTER_ACTION = "progressAction";

    // 标题
    public static final String PROGRESS_TITLE = "title";
    // 内容
    public static final String PROGRESS_MESSAGE = "message";
    // 关闭progress
    public static final String PROGRESS_CLOSE = "close";
    private static Map<String, ProgressRouterAction> actionMap;
    /**
     * Shared by all instances; after a close it still points to the dismissed dialog until the
     * next show replaces it.
     */
    private static ProgressDialog mProgressDialog;

    public ProgressRouterAction(){
        super();
    }

    public ProgressRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = PROGRESS_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            ProgressRouterAction progressRouterAction = new ProgressRouterAction();
            progressRouterAction.setActionKey(progressRouterAction.toString());
            actionMap.put(progressRouterAction.getActionKey(), progressRouterAction);
            progressRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            // Only close equal to 1 dismisses; any other close value, or no close key, shows a new
            // dialog instead.
            if(jsonObject.has(PROGRESS_CLOSE) && jsonObject.getInt(PROGRESS_CLOSE) == 1){
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }else{
                // 再次显示时先关闭上一个
                if(mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Built on the activity of the inherited mContext; title and message are both
                // optional, so {} shows a dialog with neither.
                mProgressDialog = new ProgressDialog(mContext.getActivity());
                if(jsonObject.has(PROGRESS_TITLE)){
                    mProgressDialog.setTitle(jsonObject.getString(PROGRESS_TITLE));
                }
                if(jsonObject.has(PROGRESS_MESSAGE)){
                    mProgressDialog.setMessage(jsonObject.getString(PROGRESS_MESSAGE));
                }
                mProgressDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
