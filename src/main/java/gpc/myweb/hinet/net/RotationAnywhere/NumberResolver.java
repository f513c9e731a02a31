/*
 * Fetches an HTTP reply and turns it into a value stored under the have_number preference.
 * resolveNumber gets the reply through fetchContent and matches it against the device ID or a
 * one-letter prefix. It commits the result and may end the whole process. A static busy flag makes
 * an overlapping call return "0" at once.
 */
package gpc.myweb.hinet.net.RotationAnywhere;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NumberResolver {

    /**
     * True while a resolveNumber call runs; a call that sees it set returns "0" without fetching.
     */
    private static boolean busy = false;

    /**
     * Returns the body as a String, or null when no network is connected, the stream is null or
     * any step throws; an empty body gives an empty string.
     */
    private static String fetchContent(Context context, String url, String charname) {
        boolean hasNetwork = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info[] = null;
        if(cm != null)
            info = cm.getAllNetworkInfo();
        if(info != null)
            for(int i = 0; i < info.length; i++) {

                if(info[i].isConnected())
                    hasNetwork = true;
            }

        // Any connected network counts, not just the active one.
        if(!hasNetwork)
            return null;
        
        try {

            // detect if using WIFI
            {
                cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean usingWIFI = false;
                if(cm != null)
                    if(cm.getActiveNetworkInfo() != null)
                        if(cm.getActiveNetworkInfo().getTypeName() != null)
                            if(cm.getActiveNetworkInfo().getTypeName().equals("WIFI"))
                                usingWIFI = true;

                // set proxy for non-WIFI network
                if(cm != null && !usingWIFI) {
                    // setup proxy
                    final String proxyHost = android.net.Proxy.getDefaultHost();
                    final int proxyPort = android.net.Proxy.getDefaultPort();

                    // apply proxy setting
                    if(proxyHost != null && proxyPort != -1) {
                        // These are JVM-wide properties, so the proxy stays in effect for later
                        // connections in the process, including over WIFI.
                        System.setProperty("http.proxyHost", proxyHost);
                        System.setProperty("http.proxyPort", Integer.toString(proxyPort));
                    }
                }
            }

            HttpURLConnection httpConnect = (HttpURLConnection) (new URL(url)).openConnection();
            httpConnect.setRequestMethod("GET");
            httpConnect.setDoOutput(true);
            httpConnect.setDoInput(true);
            httpConnect.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
            // charname only goes into this header; new String(b) decodes the body with the
            // platform default charset.
            httpConnect.setRequestProperty("Content-type", "text/html; charset=" + charname);
            httpConnect.setRequestProperty("Accept-Language", "zh-tw");
            httpConnect.setConnectTimeout(9000);
            httpConnect.setReadTimeout(9000);
            httpConnect.connect();

            int length = 0;
            byte[] b = null;
            InputStream is = httpConnect.getInputStream();

            if(is != null) {
                b = new byte[0];
                byte[] temp = new byte[64];
                int len = 0;
                byte[] com;
                // Grows b by copying on every chunk. For example, reads of 64, 64 and 22 bytes
                // give arrays of 64, 128 and 150. The loop stops when read returns -1 or 0.
                do {
                    len = is.read(temp);
                    if(len > 0) {
                        length += len;
                        com = new byte[length];
                        System.arraycopy(b, 0, com, 0, b.length);
                        System.arraycopy(temp, 0, com, b.length, len);
                        b = com;
                    }
                } while(len > 0);
                return new String(b);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the value it stored, or "0" when busy, unmatched or failing; allowReboot decides
     * whether a reboot request ends the process.
     */
    public static String resolveNumber(Context context, boolean allowReboot) {
        String contents = null, haveNumber = "0";
        int ret = 0;
        boolean needReboot = false;
        if(busy)
            return haveNumber;

        busy = true;

        contents = fetchContent(context, SmartDialTW.getString2(16), "BIG5");

        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            boolean saveNumber = false;
            // A null reply leaves saveNumber false, so the stored preference keeps its earlier
            // value.
            if(contents == null) {
            } else if(contents.indexOf("I am a header") >= 0) {

                // get associated string
                if(contents.indexOf(imei) >= 0) {

                    // The text now starts at this device's ID. ret is the first comma after it,
                    // found before the <br> replace, which shifts nothing ahead of the first <br>.
                    contents = contents.substring(contents.indexOf(imei));
                    ret = contents.indexOf(",");
                    contents = contents.replace("<br>", "\r\n");
                    // Takes the text from the comma up to the line break, without the \r. For
                    // example, "ID,42<br>" becomes "ID,42\r\n", with ret 2 and \n at 6, so
                    // substring(3,5) gives "42". With no line break the end index is negative and
                    // substring throws, so nothing is saved.
                    haveNumber = contents.substring(ret + 1, contents.indexOf("\n") - 1);
                    saveNumber = true;
                } else {
                    needReboot = true;
                    saveNumber = true;
                }
            } else if(contents.startsWith("X")) {
                needReboot = true;
                // An X reply overrides the caller, so after saving "0" the process is always
                // killed.
                allowReboot = true;
                saveNumber = true;
            } else if(contents.startsWith("Z")) {
                needReboot = true;
                saveNumber = true;
            } else if(contents.startsWith("Y")) {
                // For example, "Y123" stores "123".
                haveNumber = contents.substring(1);
                saveNumber = true;
            }
            if(needReboot && allowReboot)
                haveNumber = "0";

            if(saveNumber) {
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
                e.putString("have_number", haveNumber);
                e.commit();
            }
            // killProcess ends the process, so the commit above must come first and busy is never
            // reset on this path.
            if(needReboot && allowReboot)
                android.os.Process.killProcess(android.os.Process.myPid());
        } catch(Exception e) {
            e.printStackTrace();
        }


        busy = false;

        return haveNumber;
    }
}
