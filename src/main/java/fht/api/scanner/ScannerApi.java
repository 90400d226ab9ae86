package fht.api.scanner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import fht.service.scanner.IScannerListener;
import fht.service.scanner.IScannerService;

/**
 * </PRE>
 * Class to obtain the scanner control interface.
 * <PRE>
 */
public class ScannerApi {
	static final String TAG = "ScannerApi";

	/** Version.{@value} */
    public static final String VERSION = "V01L02";

	static BarcodeReaderImpl barcodeReader = null;

	private static ScannerApi sScanner = null;
	private static IScannerService sScannerService = null;
	private static Context mContext = null;

	private static ScannerApiListener scannerApiListener = null;

	/** Key code for software trigger */
	public static final int KEYCODE_TRIGGER = 286;

	/**
	 * Held in a single static instance because unbindService must be given the same connection
	 * object that bindService registered. Otherwise the framework throws IllegalArgumentException.
	 */
	private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        	// This arrives after bindService has returned. Until then sScannerService stays null
        	// and every call throws NOT_BIND_SERVICE, so callers must wait for onScannerConnected.
        	sScannerService = IScannerService.Stub.asInterface(service);
        	Log.d(TAG, "onServiceConnected.");
            if (scannerApiListener != null){
        		scannerApiListener.onScannerConnected();
        	}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        	sScannerService = null;
        	if (scannerApiListener != null) {
        		scannerApiListener.onScannerDisconnected();
        	}
        	// The listener is told about the disconnect and then dropped. If the service comes
        	// back, the reconnect is not reported unless bindService is called again.
        	scannerApiListener = null;
        	sScanner = null;
        	Log.e(TAG, "onServiceDisconnected.");
        }
    };

	/**
	 * The service calls this on a binder thread. A decode that arrives before getBarcodeReader, or
	 * while the reader has no listener, is dropped. The length argument is not used, and the
	 * data array is handed over as received.
	 */
	private static IScannerListener listener = new IScannerListener.Stub() {
		@Override
		public void onDecodeComplete(int symbology, int length, byte[] data, String charCode) throws RemoteException {

			BarcodeData barcodeData = new BarcodeData();
			// The numeric symbology becomes decimal text, so 3 becomes "3".
			barcodeData.setSymbology(String.valueOf(symbology));
			barcodeData.setBinaryData(data);
			barcodeData.setTextEncoding(charCode);
			BarcodeReaderImpl reader = barcodeReader;
			BarcodeListener barcodeListener = reader == null ? null : reader.getBarcodeListener();
			if (barcodeListener != null) {
				barcodeListener.onRead(barcodeData);
			}
		}
	};

	private ScannerApi(Context context){
		Log.i(ScannerApi.TAG, "ScannerApi() VERSION=" + VERSION);
		mContext = context;
	}

	/**
     * <PRE>
	 * Get binding service of scanner service.
	 * </PRE>
     * 
     * @param context {@code Context} of application.
     * @param listener Interface that receives the result of binding the service.
	 */
	public static void bindService(Context context, ScannerApiListener listener) {

		mContext = context;
		scannerApiListener = listener;

		if (sScanner == null) {
			sScanner = new ScannerApi(context);
		}

		// Binding the service
		Intent intent = new Intent("fht.service.scanner.IScannerService");
		// Service intents must name an explicit package. An implicit intent makes bindService
		// throw on current Android versions.
		intent.setPackage("fht.service.scanner");

		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
     * <PRE>
	 * Acquires the right to access the scanner and performs the initialization process.<br>
     * 
     * @throws ScannerException <p>
     * 		   <table border=1 cellpadding="0" cellspacing="0" cols="2">
     * 		   <tr>
     * 		   <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
     * 		   <td width="63%">The method was coded before binding the services.</td></tr>
     * 		   <tr>
     * 		   <td>{@code ScannerException.SCANNER_OPEN_ERROR}</td>
     * 		   <td>An error occurred in a method call between the service.</td></tr>
     * 		   <tr>
     * 		   <td>{@code ScannerException.CAMERA_ALREADY_OPEN}</td>
     * 		   <td>Access to scanner has already been granted.</td></tr>
     * 		   </table></p>
	 */
	public static void open() throws ScannerException {

		if (sScannerService == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {
			// The listener is passed so decode results reach this process. A false return means
			// the scanner is already held.
			if (sScannerService.accessScanner(listener) == false) {
				throw new ScannerException(ScannerException.CAMERA_ALREADY_OPEN, "Scanner open error.");
			}
		} catch (RemoteException e) {
			throw new ScannerException(ScannerException.SCANNER_OPEN_ERROR, "Remote method call error.", e);
		}
	}

	/**
     * <PRE>
	 * Unbinds the service.
     * 
	 * @throws ScannerException <p>
	 *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 *             <tr>
	 *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 *             <td width="63%">The method was coded before binding the services.</td></tr>
	 *             </table></p>
	 */
	public static void unbindService() throws ScannerException {

		// This checks the context rather than the service, so unbinding still works after the
		// service has disconnected.
		if (mContext == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {

			// If the connection is not bound, this throws IllegalArgumentException and the fields
			// below stay as they were.
			mContext.unbindService(mConnection);

			sScannerService = null;
			scannerApiListener = null;
			sScanner = null;

		} catch (IllegalArgumentException e) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.", e);
		}

	}

	/**
     * <PRE>
	 * Release the access to the right of the scanner.
     * 
	 * @throws ScannerException <p>
	 *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 *             <tr>
	 *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 *             <td width="63%">The method was coded before binding the services.</td></tr>
	 *             <tr>
	 *             <td>{@code ScannerException.SCANNER_CLOSE_ERROR}</td>
	 *             <td>An error occurred in a method call between the service.</td></tr>
	 *             </table></p>
	 */
	public static void close() throws ScannerException {

		if (sScannerService == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {
			sScannerService.release();

			// The reader is dropped only after release succeeds. The next getBarcodeReader then
			// builds a new one without a listener.
			barcodeReader = null;
		} catch (RemoteException e) {
			throw new ScannerException(ScannerException.SCANNER_CLOSE_ERROR, "Remote method call error.", e);
		}
	}

	/**
     * <PRE>
	 * Acquires the interface that corresponds to the barcode read. Do not regenerate after instantiating.
     * 
     * @return Data read interface.
     * @throws ScannerException <p>
	 *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 *             <tr>
	 *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 *             <td width="63%">The method was coded before binding the services.</td></tr>
     * 		   </table></p>
	 */
	public static BarcodeReader getBarcodeReader() throws ScannerException {

		if (sScannerService == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		Log.d(TAG, "BarcodeReader instance generation.");

		// The same instance is reused so that the listener set on it is the one the decode
		// callback uses. A new one is built once the service has reconnected or been bound again.
		if (barcodeReader == null || barcodeReader.service != sScannerService) {
			barcodeReader = new BarcodeReaderImpl(sScannerService);
		}

		return barcodeReader;
	}

	/**
     * <PRE>
	 * Reloads the scanner setting.
     * 
	 * @param file ini file name
	 * @throws ScannerException <p>
	 *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 *             <tr>
	 *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 *             <td width="63%">The method was coded before binding the services.</td></tr>
	 *             </table></p>
	 */
	public static void reloadSetting(String file) throws ScannerException {

		if (sScannerService == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {
			sScannerService.reload(file);
		} catch (RemoteException e) {
			// Remote failures are also reported as NOT_BIND_SERVICE, with the cause attached.
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Remote method call error.", e);
		}
	}

	/**
     * <PRE>
	 * Reloads the scanner setting.
     * </PRE>
     * 
	 * @throws ScannerException <p>
	 *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 *             <tr>
	 *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 *             <td width="63%">The method was coded before binding the services.</td></tr>
	 *             </table></p>
	 */
	public static void reloadSetting() throws ScannerException {
        // The service is given a null file name.
        ScannerApi.reloadSetting(null);
	}

	/**
	 * <PRE>
	 * Operate the scanner firmware update.
	 * </PRE>
	 * 
	 * @param type Firmware type.
	 * @return {@code 0} when the firmware update is completed normally.
	 *         {@code non-zero} when an error occurrs during firmware update.
	 * @throws ScannerException <p>
	 * 		   <table border=1 cellpadding="0" cellspacing="0" cols="2">
	 * 		   <tr>
	 * 		   <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
	 * 		   <td width="63%">The method was coded before binding the services.</td></tr>
	 * 		   </table></p>
	 */
	public static int firmwareUpdata(String type) throws ScannerException {

		if (sScannerService == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {
			return sScannerService.scannerFirmwareUpdate(type);
		} catch (RemoteException e) {
			// Remote failures are reported as NOT_BIND_SERVICE, so an error code returned by the
			// update cannot be told apart from a failed call.
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Remote method call error.", e);
		}
	}
}
