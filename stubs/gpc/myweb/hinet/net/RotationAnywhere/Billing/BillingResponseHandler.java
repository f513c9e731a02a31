// Stand-in for Google Play billing, which is not rebuilt here: the app's billing callbacks,
// delivered on the thread of the Handler it was made with.
package gpc.myweb.hinet.net.RotationAnywhere.Billing;

import android.app.Activity;
import android.os.Handler;

public abstract class BillingResponseHandler {
	final Handler handler;

	public BillingResponseHandler(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState state, String itemId);

	public abstract void onRequestResponse(ResponseCode code);

	public abstract void onPurchaseResponse(ResponseCode code);
}
