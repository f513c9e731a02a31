/*
 * A checked exception that carries only an optional message, with no cause.
 */
package gpc.myweb.hinet.net.RotationAnywhere.common;

public final class AppException extends Exception {

    public AppException() {}

    public AppException(String str)
    {
        super(str);
    }

}
