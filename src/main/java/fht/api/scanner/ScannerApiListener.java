package fht.api.scanner;

/**
 * <PRE>
 * Interface to receive the binding service result.
 * </PRE>
 */
public interface ScannerApiListener {
	
	/**
	 * <PRE>
	 * Receives the service binding result.
	 * </PRE>
	 */
	public abstract void onScannerConnected();
	
	/**
	 * <PRE>
	 * Receives the unbinding result of the service.
	 * </PRE>
	 */
	public abstract void onScannerDisconnected();

}
