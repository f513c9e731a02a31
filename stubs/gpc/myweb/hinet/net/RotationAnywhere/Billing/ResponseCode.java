// Stand-in for Google Play billing, which is not rebuilt here: the codes a billing request answers.
package gpc.myweb.hinet.net.RotationAnywhere.Billing;

public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR
}
