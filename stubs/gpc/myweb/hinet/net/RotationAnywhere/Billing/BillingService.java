// Stand-in for Google Play billing, which is not rebuilt here. Billing is always supported; a
// purchase is answered unpaid and a restore finds nothing, unless a test's own call to setPaid
// makes purchases go through. Answers reach the registered handler through its Handler.
package gpc.myweb.hinet.net.RotationAnywhere.Billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public void setContext(Context context) {
	}

	public void connect() {
		post(() -> BillingObservers.observer.onBillingSupported(true));
	}

	public void stop() {
	}

	public void requestPurchase(String itemId) {
		Log.i("BillingService", "requestPurchase " + itemId);
		if (paid) {
			post(() -> BillingObservers.observer.onPurchaseResponse(ResponseCode.RESULT_OK));
			post(() -> BillingObservers.observer.onPurchaseStateChange(PurchaseState.PURCHASED, itemId));
		} else {
			post(() -> BillingObservers.observer.onPurchaseResponse(ResponseCode.RESULT_USER_CANCELED));
		}
	}

	public void requestPurchases() {
		Log.i("BillingService", "requestPurchases");
		post(() -> BillingObservers.observer.onRequestResponse(ResponseCode.RESULT_OK));
	}

	public void handleBillingError() {
	}

	private static void post(Runnable answer) {
		if (BillingObservers.observer != null) {
			BillingObservers.observer.handler.post(answer);
		}
	}
}
