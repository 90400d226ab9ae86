package fht.api.scanner;

import java.io.UnsupportedEncodingException;

/**
 * </PRE>
 * Data class with which the scanned barcode information is packed.
 * <PRE>
 */
public class BarcodeData {

    private byte[] binaryData   = null;
    private String symbology    = null;
    private String textEncoding = null;

    /**
     * Only code in this package can build instances and call the setters, so other callers only
     * read.
     */
    protected BarcodeData() {
    }

    /**
     * Set the data read by the scanner.
     * 
     */
    void setBinaryData(byte[] binaryData) {
        // The array is kept by reference, not copied.
        this.binaryData = binaryData;
    }

    /**
     * Set symbol of the read barcode.
     * 
     * @param symbology symbol of the read barcode as a string.
     */
    void setSymbology(String symbology) {
        this.symbology = symbology;
    }
    
    /**
     * @param textEncoding character code
     */
	void setTextEncoding(String textEncoding) {
		this.textEncoding = textEncoding;
	}
    
    /**
     * Get the symbol of the read barcode.
     * 
     * @return The symbol of the read barcode represented in {@code String}.
     */
    public String getSymbology() {
        return symbology;
    }

    /**
     * Get the binary data of the read barcode made into a string with the text encoding of the barcode.
     * 
     * @return Read binary data made into a string. {@code null} if the binary
     *         data is {@code null} or cannot reconstruct a string.
     */
    public String getTextFormatData() {

        if (binaryData == null) {
            return null;
        }

        String textData = null;
        try {
            // textEncoding must be set by now. An unknown name makes this return null. A null name
            // makes the constructor throw NullPointerException, which is not caught here.
            textData = new String(binaryData, textEncoding);
        } catch (UnsupportedEncodingException e) {
        }

        return textData;
    }

    /**
     * Get the binary data of the read barcode.
     * 
     * @return Returns the binary data of the read barcode.
     */
    public byte[] getBinaryFormatData() {

        // This is the same array that setBinaryData stored, so a caller who changes it also
        // changes what getTextFormatData decodes.
        return binaryData;
    }
    
    /**
     * Get the character encoding of the read barcode.
     * 
     * @return Returns the character encoding of the read barcode.
     */
    public String getTextEncoding() {
    	return this.textEncoding;
    }
}
