package fht.api.scanner;

/**
 * <PRE>
 * The interface of the barcode Read.
 * </PRE>
 */
public interface BarcodeReader {
    /**
     * <PRE>
     * Set the barcode data listener to receive the data that is read from the scanner.
     * </PRE>
     * 
     * @param barcodeListener Interface to receive the data read by scanner.
     */
    public abstract void setBarcodeListener(BarcodeListener barcodeListener);

    /**
     * <PRE>
     * Delete the barcode data listener.
     * Data can be received from the scanner only when there is a listener set.
     * </PRE>
     * 
     * @param barcodeListener Listener to be destroyed.
     */
    public abstract void deleteBarcodeListener(BarcodeListener barcodeListener);

    /**
     * <PRE>
     * Checks for whether the scanner is currently available or not.
     * </PRE>
     * 
     * @return {@code true} when the scanner can be used or is in a scanning state from another application,
     * 		   {@code false} when the scanner hardware has not been detected or has a problem.
     * @throws ScannerException <p>
     * 		   <table border=1 cellpadding="0" cellspacing="0" cols="2">
     * 		   <tr>
     * 		   <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
     * 		   <td width="63%">The method was coded before binding the services.</td></tr>
     * 		   <tr>
     * 		   <td>{@code ScannerException.CONNECT_JUDGE_ERROR}</td>
     * 		   <td>The inspection result notification failed on the receiving side.</td></tr>
     * 		   </table></p>
     */
    public abstract boolean isEnable() throws ScannerException;

    /**
     * <PRE>
     * Starts the scanning of the scanner.
     * </PRE>
     * 
     * @throws ScannerException <p>
     *             <table border=1 cellpadding="0" cellspacing="0" cols="2">
     *             <tr>
     *             <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
     *             <td width="63%">The method was coded before binding the services.</td></tr>
     *             <tr>
     *             <td>{@code ScannerException.NO_BARCODE_LISTENER}</td>
     *             <td>No barcode listeners have been set with {@link BarcodeListener}.</td></tr>
     *             <tr>
     *             <td>{@code ScannerException.SCAN_BEFORE_SCANNER_OPEN}</td>
     *             <td>Scanner is not initialized.</td></tr>
     *             </table></p>
     */
    public abstract void startScan() throws ScannerException;

    /**
     * <PRE>
     * Ends the scanning of the scanner.
     * </PRE>
     * 
     * @throws ScannerException <p>
     * 		   <table border=1 cellpadding="0" cellspacing="0" cols="2">
     * 		   <tr>
     * 		   <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
     * 		   <td width="63%">The method was coded before binding the services.</td></tr>
     * 		   <tr>
     * 		   <td>{@code ScannerException.STOP_SCAN_ERROR}</td>
     * 		   <td>Failed to notify the removal of the {@link BarcodeReader} to the
     *             scanner service.</td></tr>
     * 		   </table></p>
     */
    public abstract void stopScan() throws ScannerException;

    /**
     * <PRE>
     * Sets the parameters of the scanner.
     * </PRE>
     * 
     * @param type scanner parameter name
     * @param param parameter value in string represented code
     * @throws ScannerException <p>
     * 		   <table border=1 cellpadding="0" cellspacing="0" cols="2">
     * 		   <tr>
     * 		   <td width="37%">{@code ScannerException.NOT_BIND_SERVICE}</td>
     * 		   <td width="63%">The method was coded before binding the services.</td></tr>
     * 		   <tr>
     * 		   <td>{@code ScannerException.SET_PARAMETER_ERROR}</td>
     *             <td>No necessary privileges to reflect the settings to the scanner.</td></tr>
     * 		   </table></p>
     */
    public abstract void setParameter(String type, String param) throws ScannerException;
}
