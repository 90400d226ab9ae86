/*
 * Wraps a bound scanner service stub so an application can control scanning. Each control method
 * first rejects a null service with NOT_BIND_SERVICE, then forwards the call and turns a
 * RemoteException into a ScannerException with a code specific to that call. The listener is only
 * stored here; ScannerApi's decode callback reads it through getBarcodeListener, so a reader only
 * delivers results while it holds a listener.
 */
package fht.api.scanner;

import android.os.RemoteException;
import android.util.Log;

import fht.service.scanner.IScannerService;

/**
 * </PRE>
 * Implementation class of the barcode reader interface for controlling the scanner.
 * <PRE>
 */
public class BarcodeReaderImpl implements BarcodeReader {

	/**
	 * Package-visible so ScannerApi.getBarcodeReader can compare it with the current service stub
	 * and build a new reader after a reconnect.
	 */
	IScannerService service = null;
	private BarcodeListener barcodeListener = null;

	BarcodeReaderImpl(IScannerService service) {
		this.service = service;
	}

	/**
	 * Called from the decode callback on a binder thread, so it may run at the same time as the
	 * setters below.
	 */
	BarcodeListener getBarcodeListener() {
		return barcodeListener;
	}

	@Override
	public void setBarcodeListener(BarcodeListener barcodeListener) {
		this.barcodeListener = barcodeListener;
	}

	@Override
	public void deleteBarcodeListener(BarcodeListener barcodeListener) {
		// Compared by identity; passing a different listener, or null while one is set, leaves the
		// current listener in place.
		if (this.barcodeListener == barcodeListener) {
			this.barcodeListener = null;
			Log.d(ScannerApi.TAG, "delete BarcodeListener complete");
		}
	}

	@Override
	public boolean isEnable() throws ScannerException {

		if (this.service == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		try {
			return this.service.scannerEnabled();
		} catch (RemoteException e) {
			throw new ScannerException(ScannerException.CONNECT_JUDGE_ERROR, "Remote method call error.");
		}
	}

	@Override
	public void startScan() throws ScannerException {

		if (this.service == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

		// A scan started with no listener would have nowhere to deliver decodes, so it is refused
		// before the service is called.
		if (this.barcodeListener == null) {
			throw new ScannerException(ScannerException.NO_BARCODE_LISTENER, "No barcode listener to receive results.");
		}

		try {
			this.service.startScan();
		} catch (RemoteException e) {
			// Any remote failure here is reported as SCAN_BEFORE_SCANNER_OPEN, whatever its actual
			// cause.
			throw new ScannerException(ScannerException.SCAN_BEFORE_SCANNER_OPEN, "Scanner not preparation.");
		}

	}

	@Override
	public void stopScan() throws ScannerException {

		if (this.service == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

        try {
            this.service.stopScan();
        } catch (RemoteException e) {
            throw new ScannerException(ScannerException.STOP_SCAN_ERROR, "Stop scan error.");
        }
	}

	@Override
    public void setParameter(String type, String param) throws ScannerException {

		if (this.service == null) {
			throw new ScannerException(ScannerException.NOT_BIND_SERVICE, "Not bind.");
		}

        try {
            this.service.setParameter(type, param);
        } catch (RemoteException e) {
            throw new ScannerException(ScannerException.SET_PARAMETER_ERROR, "Set parameter error.");
        }
    }
}
