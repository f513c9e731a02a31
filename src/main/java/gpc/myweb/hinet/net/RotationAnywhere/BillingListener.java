/*
 * Relays in-app billing callbacks to MainActivity's static helpers. A billing-supported report
 * triggers a restore, and each purchase state change updates the named item. Error responses go to
 * the activity's billing service, and a successful purchase response updates an item and shows a
 * toast.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import gpc.myweb.hinet.net.RotationAnywhere.Billing.PurchaseState;
import gpc.myweb.hinet.net.RotationAnywhere.Billing.ResponseCode;

final class BillingListener extends gpc.myweb.hinet.net.RotationAnywhere.Billing.BillingResponseHandler {

    /**
     * Supplies the context, the billing service and the argument for the static helpers; the
     * separate Activity argument only goes to the superclass.
     */
    final MainActivity activity;

    public BillingListener(MainActivity mainActivity, Activity activity1, Handler handler1) {
        super(activity1, handler1);
        activity = mainActivity;
    }

    @Override
    public final void onBillingSupported(boolean flag) {
        if(!flag)
            return;

        MainActivity.restoreWithRequest(activity);
    }

    @Override
    public final void onPurchaseStateChange(PurchaseState purchasestate, String s) {
        MainActivity.updatePurchasedItem(activity, s, purchasestate == PurchaseState.PURCHASED);
    }

    @Override
    public final void onRequestResponse(ResponseCode responsecode) {
        // Only RESULT_ERROR and RESULT_BILLING_UNAVAILABLE reach handleBillingError; OK and every
        // other code are ignored.
        if(responsecode != ResponseCode.RESULT_OK && (responsecode == ResponseCode.RESULT_ERROR || responsecode == ResponseCode.RESULT_BILLING_UNAVAILABLE))
            activity.billingService.handleBillingError();
    }

    @Override
    public final void onPurchaseResponse(ResponseCode responsecode) {
        if(responsecode == ResponseCode.RESULT_OK) {
            MainActivity.updatePurchasedItem(activity, "this_is_a_test_ap", false);
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity.context, activity.context.getString(R.string.buy_inapp_ok), 0).show();
        } else {
            Log.w("gpc", "responseCode=" + responsecode);
        }
    }
}
