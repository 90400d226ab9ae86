// Stand-in for the terminal's scanner service (a device, not rebuilt). A code shown to it is
// decoded in its charset to the listener that holds the scanner while a scan runs, one code per
// scan, and is queued until the next scan otherwise. Parameters are kept by name.
package fht.service.scanner;

import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScannerService extends IScannerService.Stub {

    private record Code(int symbology, byte[] data, String charset) {
    }

    private final ArrayDeque<Code> shown = new ArrayDeque<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private IScannerListener holder;
    private boolean scanning;
    /** Whether the terminal has a scanner. */
    public boolean present = true;

    /** Shows a code to the scanner, as a person holds it in front of the window. */
    public void show(int symbology, String text, String charset) throws RemoteException {
        synchronized (this) {
            shown.add(new Code(symbology, text.getBytes(Charset.forName(charset)), charset));
        }
        decode();
    }

    private void decode() throws RemoteException {
        Code code;
        IScannerListener listener;
        synchronized (this) {
            if (!scanning || holder == null || shown.isEmpty()) {
                return;
            }
            code = shown.poll();
            listener = holder;
            scanning = false;
        }
        listener.onDecodeComplete(code.symbology(), code.data().length, code.data(), code.charset());
    }

    public synchronized String getParameter(String name) {
        return parameters.get(name);
    }

    @Override
    public synchronized boolean accessScanner(IScannerListener listener) {
        if (holder != null && holder.asBinder() != listener.asBinder()) {
            return false;
        }
        holder = listener;
        return true;
    }

    @Override
    public synchronized void release() {
        holder = null;
        scanning = false;
    }

    @Override
    public boolean scannerEnabled() {
        return present;
    }

    @Override
    public void startScan() throws RemoteException {
        synchronized (this) {
            if (holder == null) {
                throw new RemoteException("Scanner not accessed.");
            }
            scanning = true;
        }
        decode();
    }

    @Override
    public synchronized void stopScan() {
        scanning = false;
    }

    @Override
    public synchronized void setParameter(String type, String param) {
        parameters.put(type, param);
    }

    /** Back to the default parameters, then the file's name=value lines when a file is named. */
    @Override
    public synchronized void reload(String file) throws RemoteException {
        parameters.clear();
        if (file == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    parameters.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /** 0 when the update is done; non-zero when it cannot run because a scan is running. */
    @Override
    public synchronized int scannerFirmwareUpdate(String type) {
        return scanning ? 1 : 0;
    }

    @Override
    public synchronized String toString() {
        return "scanner: held=" + (holder != null) + " scanning=" + scanning + " queued="
                + shown.size() + " parameters=" + parameters;
    }
}
