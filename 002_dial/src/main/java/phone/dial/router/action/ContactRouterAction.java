/*
 * Bridge action that lets the user pick a phone contact and answers the page with
 * {"name","phoneNumber"}. Each accepted call creates a fresh instance, registers it on the
 * fragment as the receiver of activity results and then launches the system picker. When the
 * fragment forwards the result, the instance reads the chosen row's name and number and answers
 * through the inherited callback. It then removes itself from the static map.
 */
package phone.dial.router.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.inter.DIALHybridControllerResult;
import phone.dial.router.base.BaseRouterAction;

public class ContactRouterAction extends BaseRouterAction implements DIALHybridControllerResult {

    public static final String CONTACT_ROUTER_ACTION = "contactAction";

    public static final String CONTACT_NAME_CALLBACK = "name";
    public static final String CONTACT_PHONE_NUMBER_CALLBACK = "phoneNumber";

    /**
     * Request code that marks this picker's result, so any other code is ignored.
     */
    private static final int CONTACT_PICKER = 2;
    /**
     * Static and shared; each handler constructor replaces it with a new map.
     */
    private static Map<String, ContactRouterAction> actionMap;

    public ContactRouterAction(){
        super();
    }

    public ContactRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = CONTACT_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){
            ContactRouterAction contactRouterAction = new ContactRouterAction();
            // Registered before the picker starts, so the later result reaches this instance and
            // not the chain instance.
            dialHybridFragment.setHybridControllerResult(contactRouterAction);
            contactRouterAction.setActionKey(contactRouterAction.toString());
            actionMap.put(contactRouterAction.getActionKey(), contactRouterAction);
            contactRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        // 选择联系人的电话号码
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Started from the fragment, so the result comes back through the fragment and on to
        // setHybridControllerResult's receiver.
        dialHybridFragment.startActivityForResult(intent, CONTACT_PICKER);
    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

    @Override
    public void onHybridControllerResult(int requestCode, int resultCode, Intent data) {
        // 将选中的联系人传递给回调
        if(requestCode == CONTACT_PICKER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null){
            Cursor cursor = mContext.getActivity().getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // The query may return null, and then no answer is sent.
            if(cursor != null){
                try {
                    // Only the first row is read; the URI points at one number row.
                    if(cursor.moveToFirst()){
                        JSONObject returnObject = new JSONObject();
                        // Column indexes follow the projection order: 0 is the display name and 1
                        // is the number.
                        returnObject.put(CONTACT_NAME_CALLBACK, cursor.getString(0));
                        returnObject.put(CONTACT_PHONE_NUMBER_CALLBACK, cursor.getString(1));
                        mBridgeCallback.callback(returnObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closed in finally, so the cursor is freed even when building the JSON fails.
                    cursor.close();
                }
            }
        }
        // Every result delivered here ends this instance's entry, whatever its request or result
        // code.
        this.releaseRouterAction(mActionKey);
    }

}
