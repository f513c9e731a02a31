/*
 * Static helpers for hex text, system-property settings and whole-file UTF-8 reads and writes; the
 * other declarations are native, and the license lookup always answers null. StartupUtil reads its
 * license number and purchase list through these methods.
 */
package gpc.myweb.hinet.net.SmartDialTW;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SmartDialTW {

	// No native library exists: the methods that the app calls have Java bodies, the rest stay
	// native and uncalled.

	// Bytes are appended without zero padding
	static public String byte2hex(byte[] input) {
		// Each byte is masked to 0–255 first, so negative bytes give two hex digits, not a
		// sign-extended int; e.g. {0x0A, 0xFF} gives "a" + "ff", upper-cased to "AFF".
		String result = "";
		for (int i = 0; i < input.length; i++) {
			String str = Integer.toHexString(input[i] & 0xFF);
			result = result + str;
		}
		return result.toUpperCase();
	}

	static native public byte[] getFrameBuffer (int lcdDensity) ;
	static native public String getCpuMem (int mhz) ;
	static native public long procMem (int pid) ;
	static native public String[] getPROJ () ;
	static native public int getPM (Object packageManager) ;
	static native public String getPhone (Object phoneManager) ;

	static native public int runCmd (String str) ;
	// The value of the setting named after the id (a Java system property such as
	// SmartDialTW.16, the licence server's address); null when it is not set.
	static public String getString2 (int id) {
		// With id 16 the key is "SmartDialTW.16".
		return System.getProperty("SmartDialTW." + id);
	}

	// No licence key is made, so there is no code to match.
	static public String getCode (String code, String encode, Object tm, int type) {
		return null;
	}
	static native public int getValue (String id) ;
	static native public String getType (String id) ;
	static native public int isGood () ;
	static native public int isTimeout (int id) ;
	static native public String getScript (String id, int type) ;
	static native public int isRW () ;
	static native public String setupFTP (Object context) ;
	static native public String setupDonation (Object context) ;

	static native public long parser (String id, int type) ;

	static native public String getCharset (byte[] buf, int size, int pos) ;

	static native public int fEnc (String path, int type, String pack) ;
	// Replaces the file with the text; returns 0, or -1 when it can't be written.
	static public int fWrite (String path, String value, long size) {
		// Opening the stream truncates any existing file, and try-with-resources closes it on
		// every path. The size argument is never read.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The text is always encoded as UTF-8, to match fRead.
			out.write(value.getBytes("utf-8"));
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	// The file's text, or null when it can't be read.
	static public String fRead (String path) {
		try {
			// Loads the whole file into memory, so it suits only small files; any I/O or decoding
			// error gives null.
			return new String(Files.readAllBytes(Paths.get(path)), "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
	static native public int fCopy (String srcPath, String dstPath) ;

}
