package fht.api.scanner;

/**
 * </PRE>
 * Exception class used inside the scanner API.
 * ScannerException class has an error code as an integer.
 * <PRE>
 */
public class ScannerException extends Exception {

	/** Scan was performed without initializing the scanner API. */
	public static final int SCAN_BEFORE_SCANNER_OPEN = 1;
	
	/** Scanner service opening failed. */
	public static final int SCANNER_OPEN_ERROR = 2;
	
	/** The scanner service closing failed. */
	public static final int SCANNER_CLOSE_ERROR = 3;
	
	/** failed to notify the result of hardware inspection of the scanner to other application via scanner API. */
	public static final int CONNECT_JUDGE_ERROR = 4;

	/** Notifying the {@link BarcodeReader} removal failed. */
	public static final int STOP_SCAN_ERROR = 5;

	/** Failed to set the scanner parameters through the service of the scanner.  */
	public static final int SET_PARAMETER_ERROR = 6;

	/** Access to the scanner has already been granted by other applications. */
	public static final int CAMERA_ALREADY_OPEN = 7;

	/** No {@link BarcodeListener} being set while trying to start the scan. */
	public static final int NO_BARCODE_LISTENER = 8;	
	
	/** When the method that controls the scanner API is called without being bound to the service. */
	public static final int NOT_BIND_SERVICE = 9;
	
	/**
	 * This stays 0 when one of the constructors without a code is used, and 0 matches none of the
	 * constants above.
	 */
	private int errorCode = 0;

	/**
	 * errorCode is expected to be one of the constants 1 to 9 above.
	 */
	public ScannerException(int errorCode,String msg) {
		super(msg);

		this.errorCode = errorCode;
	}

	public ScannerException(int errorCode, String msg, Throwable cause) {
		super(msg,cause);

		this.errorCode = errorCode;
	}

	/**
	 * Callers branch on this value, not on the message text.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * The constructors from here on set no code, so getErrorCode returns 0 for them.
	 */
	public ScannerException(String msg) {
		super(msg);
	}

	public ScannerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ScannerException(Throwable cause) {
		super(cause);
	}

}
