/*
 * Tests the scanner client library against a local ScannerService. Each test starts with the
 * services registered, ScannerApi bound and the connection delivered by idling the main looper,
 * and it unbinds afterwards. The tests cover the connect and disconnect callbacks and refusal
 * while another holder has the scanner. They also cover one code per scan decoded in its own
 * charset, reloading parameters from a file and the firmware-update answer.
 */
package fht.api.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import fht.service.scanner.IScannerListener;
import fht.service.scanner.ScannerService;
import fht.service.syscall.SyscallService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run.ServiceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScannerService scanner = new ScannerService();
    /**
     * Records the listener's callbacks in order, so a test can compare the exact sequence.
     */
    private final List<String> told = new ArrayList<>();
    private final ScannerApiListener listener = new ScannerApiListener() {
        public void onScannerConnected() { told.add("connected"); }
        public void onScannerDisconnected() { told.add("disconnected"); }
    };

    @Before
    public void bind() {
        ServiceSession.bindDevices(app, scanner, new SyscallService());
        ScannerApi.bindService(app, listener);
        // bindService only queues the connection; idling delivers it and adds "connected".
        ServiceSession.idle();
    }

    @After
    public void unbind() throws ScannerException {
        ScannerApi.unbindService();
        ServiceSession.idle();
    }

    /**
     * Runs call, requires a ScannerException and checks its error code.
     */
    private static void assertCode(int code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(ScannerException.class, call).getErrorCode());
    }

    @Test
    public void bindAndUnbindTellTheListener() throws Exception {
        assertEquals(List.of("connected"), told);
        ScannerApi.getBarcodeReader();
        // Drops the first bound connection as if the service had died, so the listener is told and
        // the API is left unbound.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        assertEquals(List.of("connected", "disconnected"), told);
        assertCode(ScannerException.NOT_BIND_SERVICE, ScannerApi::open);
        // A fresh service is registered for the same intent and bound again, as after a restart,
        // and the read below comes from it.
        ScannerService restarted = new ScannerService();
        ServiceSession.bindDevices(app, restarted, new SyscallService());
        ScannerApi.bindService(app, listener);
        ServiceSession.idle();
        ScannerApi.open();
        List<BarcodeData> read = new ArrayList<>();
        BarcodeReader reader = ScannerApi.getBarcodeReader();
        reader.setBarcodeListener(read::add);
        reader.startScan();
        restarted.show(3, "A", "UTF-8");
        assertEquals(1, read.size());
        ScannerApi.close();
        ScannerApi.unbindService();
        assertCode(ScannerException.NOT_BIND_SERVICE, ScannerApi::getBarcodeReader);
    }

    @Test
    public void openIsRefusedWhileAnotherHolderHasTheScanner() throws Exception {
        // A different binder takes the scanner first, so open is refused until release frees it.
        scanner.accessScanner(IScannerListener.Stub.asInterface(new android.os.Binder()));
        assertCode(ScannerException.CAMERA_ALREADY_OPEN, ScannerApi::open);
        scanner.release();
        ScannerApi.open();
        ScannerApi.close();
    }

    @Test
    public void readerHandsOnTheCodeDecodedInItsOwnEncoding() throws Exception {
        ScannerApi.open();
        BarcodeReader reader = ScannerApi.getBarcodeReader();
        assertCode(ScannerException.NO_BARCODE_LISTENER, reader::startScan);
        List<BarcodeData> read = new ArrayList<>();
        BarcodeListener barcodeListener = read::add;
        reader.setBarcodeListener(barcodeListener);
        // Deleting a listener that was never set leaves the set one in place.
        reader.deleteBarcodeListener(data -> { });
        assertTrue(reader.isEnable());
        reader.setParameter("402", "2");
        assertEquals("2", scanner.getParameter("402"));
        reader.startScan();
        // The code is shown as Shift_JIS bytes. The text comes back decoded with that charset, and
        // the binary data keeps the raw bytes.
        scanner.show(3, "テスト", "Shift_JIS");
        assertEquals("3", read.get(0).getSymbology());
        assertEquals("テスト", read.get(0).getTextFormatData());
        assertArrayEquals("テスト".getBytes("Shift_JIS"), read.get(0).getBinaryFormatData());
        // This scan is stopped before B is shown, so B stays queued and nothing is read.
        reader.startScan();
        reader.stopScan();
        scanner.show(3, "B", "UTF-8");
        assertEquals(1, read.size());
        reader.deleteBarcodeListener(barcodeListener);
        // Starting a scan on the service pops the queued B, but with no listener set no one reads
        // it.
        scanner.startScan();
        assertEquals(1, read.size());
        assertCode(ScannerException.NO_BARCODE_LISTENER, reader::startScan);
        ScannerApi.close();
    }

    @Test
    public void reloadSettingAppliesTheFileOverTheDefaults() throws Exception {
        File file = File.createTempFile("scanner", ".ini");
        // The file sets only 136. Reloading from it drops 402, which was set earlier, and
        // reloading with no file drops everything.
        Files.writeString(file.toPath(), "136=50\n");
        scanner.setParameter("402", "2");
        ScannerApi.reloadSetting(file.getPath());
        assertNull(scanner.getParameter("402"));
        assertEquals("50", scanner.getParameter("136"));
        ScannerApi.reloadSetting();
        assertNull(scanner.getParameter("136"));
    }

    @Test
    public void firmwareUpdateAnswersZeroUnlessAScanRuns() throws Exception {
        // Answers 0 with no scan running and non-zero once a scan has started.
        assertEquals(0, ScannerApi.firmwareUpdata("engine"));
        ScannerApi.open();
        BarcodeReader reader = ScannerApi.getBarcodeReader();
        reader.setBarcodeListener(data -> { });
        reader.startScan();
        assertTrue(ScannerApi.firmwareUpdata("engine") != 0);
        ScannerApi.close();
    }
}
