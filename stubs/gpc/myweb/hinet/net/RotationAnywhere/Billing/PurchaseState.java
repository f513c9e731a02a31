// Stand-in for Google Play billing, which is not rebuilt here: the states a purchase reports.
package gpc.myweb.hinet.net.RotationAnywhere.Billing;

public enum PurchaseState {
	PURCHASED, CANCELED
}
