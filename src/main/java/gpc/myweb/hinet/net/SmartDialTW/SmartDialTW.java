package gpc.myweb.hinet.net.SmartDialTW;

public class SmartDialTW {

	// Native implementations of the methods below
	static {
		System.loadLibrary("RotationAnywhere");
	}

	// Bytes are appended without zero padding
	static public String byte2hex(byte[] input) {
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
	static native public String getString2 (int id) ;
	static native public String getCode (String code, String encode, Object tm, int type) ;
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
	static native public int fWrite (String path, String value, long size) ;
	static native public String fRead (String path) ;
	static native public int fCopy (String srcPath, String dstPath) ;

}
