/*
 * Handles a dialog's buy button. It makes sure the owner's purchase list exists. It then asks the
 * owner's billing service to purchase item "app1". With no service, it shows a failure toast and
 * finishes the activity instead.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

final class BuyInAppListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity owner;

    BuyInAppListener(MainActivity activity) {
        owner = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    	if (owner.purchasedItems == null) {
			owner.purchasedItems = new ArrayList();
			owner.purchasedItems.add("tHUIYdcxl90e8*AKLScxsakI*OUIOUIOUIUhjcvx10365&%4");
		}
    	if (owner.billingService == null) {
    		Toast.makeText(owner.context, owner.context.getString(R.string.buy_inapp_fail), Toast.LENGTH_SHORT).show();
    		owner.finish();
    	} else {
    		owner.billingService.requestPurchase("app1");
    	}
    }
}
