package fht.service.scanner;

import fht.service.scanner.IScannerListener;

// The terminal's scanner service, as ScannerApi and BarcodeReaderImpl call it.
interface IScannerService {
    boolean accessScanner(IScannerListener listener);
    void release();
    boolean scannerEnabled();
    void startScan();
    void stopScan();
    void setParameter(String type, String param);
    void reload(String file);
    int scannerFirmwareUpdate(String type);
}
