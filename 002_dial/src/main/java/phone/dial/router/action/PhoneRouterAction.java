/*
 * Opens the phone dialer, or places a call, for a number sent by the page. dial 1 builds an
 * ACTION_CALL Intent and starts it only after the user taps OK on a dialog showing the number. Any
 * other dial value opens the dialer with the number filled in, and without dial nothing starts.
 * The instance is released at the end of callNativeExec, before the dialog is answered.
 */
package phone.dial.router.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class PhoneRouterAction extends BaseRouterAction {

    public static final String PHONE_ROUTER_ACTION = "phoneAction";
    // 电话号码
    // phoneNumber
    public static final String PHONE_NUMBER = "phoneNumber";
    // 运行发起呼叫
    // dial 0-1 拨打没,直接呼叫(经用户确认)
    public static final String PHONE_DIAL = "dial";
    private static Map<String, PhoneRouterAction> actionMap;

    public PhoneRouterAction(){
        super();
    }

    public PhoneRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = PHONE_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            PhoneRouterAction phoneRouterAction = new PhoneRouterAction();
            phoneRouterAction.setActionKey(phoneRouterAction.toString());
            actionMap.put(phoneRouterAction.getActionKey(), phoneRouterAction);
            phoneRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(final DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has(PHONE_NUMBER)){
                String phoneNumber = jsonObject.getString(PHONE_NUMBER);
                final Intent intent = new Intent();
                // The number is appended unchanged after tel:, so {"phoneNumber":"12345"} gives
                // the URI tel:12345.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                // Without the dial key the Intent is built but never started.
                if(jsonObject.has(PHONE_DIAL)){
                    if(jsonObject.getInt(PHONE_DIAL) == 1){
                        intent.setAction(Intent.ACTION_CALL);
                        // 直接呼叫前由用户确认号码
                        new AlertDialog.Builder(dialHybridFragment.getActivity()).setMessage(phoneNumber)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialHybridFragment.startActivity(intent);
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).show();
                    }else{
                        intent.setAction(Intent.ACTION_DIAL);
                        dialHybridFragment.startActivity(intent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Release happens as soon as the dialog is shown, not after the user's choice, and no
        // callback is ever sent to the page.
        this.releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

}
