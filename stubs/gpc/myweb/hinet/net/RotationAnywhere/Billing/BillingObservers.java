// Stand-in for Google Play billing, which is not rebuilt here: holds the handler that the
// billing answers go to; a new registration replaces the last one.
package gpc.myweb.hinet.net.RotationAnywhere.Billing;

public final class BillingObservers {
	static BillingResponseHandler observer;

	public static void register(BillingResponseHandler handler) {
		observer = handler;
	}
}
