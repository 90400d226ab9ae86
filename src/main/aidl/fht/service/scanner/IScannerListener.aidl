package fht.service.scanner;

// Told of each code the terminal's scanner decodes for the holder of the scanner.
interface IScannerListener {
    void onDecodeComplete(int symbology, int length, in byte[] data, String charCode);
}
