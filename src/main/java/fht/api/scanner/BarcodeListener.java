package fht.api.scanner;

/**
 * Listener to receive the barcode data read from the scanner.
 * 
 */
public interface BarcodeListener {

    /**
     * The callback method that is called when the barcode code that the scanner read can be received.
     * 
     * @param data Scanned data in {@link BarcodeData} objects.
     */
    public abstract void onRead(BarcodeData data);
}
