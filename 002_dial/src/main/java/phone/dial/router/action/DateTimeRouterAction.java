/*
 * Answers a hybrid page request at once with the current local date and time as one JSON object,
 * with no user interaction. When the inherited chain check accepts a request, a fresh action is
 * stored in the shared static map. Its callNativeExec then reads a Calendar snapshot, sends the
 * fields through the bridge callback and removes the entry again before returning.
 */
package phone.dial.router.action;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.router.base.BaseRouterAction;

public class DateTimeRouterAction extends BaseRouterAction {

    public static final String DATE_TIME_ROUTER_ACTION = "dateTimeAction";

    public static final String DATE_TIME_YEAR_CALLBACK = "year";

    public static final String DATE_TIME_MONTH_CALLBACK = "month";

    public static final String DATE_TIME_DAY_CALLBACK = "day";

    public static final String DATE_TIME_HOUR_CALLBACK = "hour";

    public static final String DATE_TIME_MIN_CALLBACK = "min";

    public static final String DATE_TIME_SEC_CALLBACK = "sec";

    public static final String DATE_TIME_WEEK_CALLBACK = "week";

    public static final String DATE_TIME_TIME_MILL_CALLBACK = "timeMill";

    /**
     * Keyed by each action's toString value. Entries live only for the length of one synchronous
     * callNativeExec call, and each call of the chained constructor replaces the map.
     */
    private static Map<String, DateTimeRouterAction> actionMap;

    public DateTimeRouterAction() {
    }

    public DateTimeRouterAction(BaseRouterAction routerHandler) {
        super(routerHandler);
        routerAction = DATE_TIME_ROUTER_ACTION;
        actionMap = new HashMap<String, DateTimeRouterAction>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        if (super.chainResponsibilityTransmit(fragment, extra, bridgeCallback)) {
            DateTimeRouterAction action = new DateTimeRouterAction();
            action.setActionKey(action.toString());
            actionMap.put(action.getActionKey(), action);
            action.callNativeExec(fragment, extra, bridgeCallback);
        }
        // The method returns true even when the inherited check rejected the request.
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment fragment, String extra, DIALBridgeCallback bridgeCallback) {
        super.callNativeExec(fragment, extra, bridgeCallback);
        Calendar calendar = Calendar.getInstance();
        JSONObject jsonDate = new JSONObject();
        try {
            jsonDate.put(DATE_TIME_YEAR_CALLBACK, calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based; in March it returns 2, and the page gets 3.
            jsonDate.put(DATE_TIME_MONTH_CALLBACK, calendar.get(Calendar.MONTH) + 1);
            jsonDate.put(DATE_TIME_DAY_CALLBACK, calendar.get(Calendar.DAY_OF_MONTH));
            // HOUR_OF_DAY runs from 0 to 23, so 3 pm is sent as 15.
            jsonDate.put(DATE_TIME_HOUR_CALLBACK, calendar.get(Calendar.HOUR_OF_DAY));
            jsonDate.put(DATE_TIME_MIN_CALLBACK, calendar.get(Calendar.MINUTE));
            jsonDate.put(DATE_TIME_SEC_CALLBACK, calendar.get(Calendar.SECOND));
            // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so a Monday is sent as 2.
            jsonDate.put(DATE_TIME_WEEK_CALLBACK, calendar.get(Calendar.DAY_OF_WEEK));
            // This comes from a separate clock read than the Calendar fields, so it can differ
            // slightly from the time they describe.
            jsonDate.put(DATE_TIME_TIME_MILL_CALLBACK, System.currentTimeMillis());
            bridgeCallback.callback(jsonDate.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The release runs even if the JSON could not be built; then no callback reaches the page,
        // but the map entry is still dropped.
        releaseRouterAction(mActionKey);
    }

    @Override
    public void releaseRouterAction(String actionKey) {
        actionMap.remove(actionKey);
    }
}
