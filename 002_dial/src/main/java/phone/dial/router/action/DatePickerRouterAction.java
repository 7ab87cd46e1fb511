/*
 * Shows a native date picker for a hybrid page request and sends the chosen date back as JSON
 * through the bridge callback. The instance built with a next handler sits in a handler chain.
 * When the inherited chainResponsibilityTransmit check accepts a request, it creates a fresh
 * action, stores it in the shared static map under its toString key and runs callNativeExec on
 * that action. The dialog's set listener and its cancel listener each answer the page once and
 * then remove that entry from the map.
 */
package phone.dial.router.action;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class DatePickerRouterAction extends BaseRouterAction {

    public static final String DATE_PICKER_ROUTER_ACTION = "datePickerAction";

    public static final String DATE_PICKER_YEAR_CALLBACK = "year";

    public static final String DATE_PICKER_MONTH_CALLBACK = "month";

    public static final String DATE_PICKER_DAY_CALLBACK = "day";

    /**
     * Shared by every instance and keyed by each action's toString value; it holds actions whose
     * dialog is still open. Only the chained constructor creates it, and each call of that
     * constructor replaces the previous map and the entries in it.
     */
    private static Map<String, DatePickerRouterAction> actionMap;

    public DatePickerRouterAction() {
    }

    public DatePickerRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = DATE_PICKER_ROUTER_ACTION;
        actionMap = new HashMap<String, DatePickerRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        // The method returns true whether or not the request was accepted here. The work is done
        // by a newly created action, not by this chain member, so every dialog has its own key in
        // the map.
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            DatePickerRouterAction action = new DatePickerRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, final DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, taken from a Calendar read when the dialog is built.
        DatePickerDialog dialog = new DatePickerDialog(fragment.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                JSONObject jsonDate = new JSONObject();
                try {
                    jsonDate.put(DATE_PICKER_YEAR_CALLBACK, year);
                    // DatePicker months are zero-based, so picking March arrives as 2 and is sent
                    // to the page as 3.
                    jsonDate.put(DATE_PICKER_MONTH_CALLBACK, month + 1);
                    jsonDate.put(DATE_PICKER_DAY_CALLBACK, dayOfMonth);
                    bridgeCallback.callback(jsonDate.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even when building the JSON failed; in that case the page gets no
                // callback, but the map entry is still removed.
                releaseRouterAction(mActionKey);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // 取消时回调空对象
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                bridgeCallback.callback(new JSONObject().toString());
                // Both the set path and the cancel path release the entry, so the map does not
                // keep an action after its dialog has closed either way.
                releaseRouterAction(mActionKey);
            }
        });
        dialog.show();
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }
}
