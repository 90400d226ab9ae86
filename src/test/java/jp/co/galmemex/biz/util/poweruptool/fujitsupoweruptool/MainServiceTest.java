/*
 * Tests MainService end to end through ServiceSession. Each test binds and handshakes a client
 * whose events are collected, calls functions by name with string arguments, shows codes to the
 * ScannerService and closes the session afterwards. Single scans answer a JSON array of reads.
 * Continuous scans send ReadBarcode events and drop repeats according to an interval.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.media.ToneGenerator;

import fht.api.scanner.ScannerApi;
import fht.api.scanner.ScannerException;
import fht.service.scanner.IScannerListener;
import fht.service.scanner.ScannerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run.ServiceSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * Events can be added from the scan thread while the test reads them, so the list is
     * copy-on-write.
     */
    private final List<EventInfo> events = new CopyOnWriteArrayList<>();
    private ServiceSession session;

    @Before
    public void bind() {
        session = new ServiceSession(events::add);
    }

    @After
    public void unbind() {
        // close also de-initializes Syscall, whose binding would otherwise carry over to the next
        // test.
        session.close();
    }

    /** Waits for the continuous scan to hand on n ReadBarcode events, and gives their data. */
    private List<String> readCodes(int n) throws Exception {
        // Polls at most 300 times for 10 ms each, about 3 s, then reads whatever came; a shortfall
        // fails the caller's comparison.
        for (int i = 0; i < 300 && events.size() < n; i++) {
            ServiceSession.waitFor(10);
        }
        List<String> codes = new ArrayList<>();
        for (EventInfo e : events) {
            assertEquals("ReadBarcode", e.getName());
            codes.add(new JSONObject(e.getData()).getString("data"));
        }
        return codes;
    }

    private JSONObject scanOnce(int symbology, String text) throws Exception {
        // The code is queued before the scan starts, so the 1000 ms scan reads it at once.
        session.scanner.show(symbology, text, "UTF-8");
        JSONArray read = new JSONArray(session.call("startScanBarcode", "1000"));
        assertEquals(1, read.length());
        return read.getJSONObject(0);
    }

    @Test
    public void handshakePublishesTheFunctionSetsAndRefusesOthers() throws Exception {
        // Published functions answer by name: getCenterMode starts false, and the buzzer and
        // vibrator values reach Robolectric's shadows.
        assertEquals("false", session.call("getCenterMode"));
        session.call("playBuzzer", "24", "50");
        assertEquals(24, ShadowToneGenerator.getPlayedTones().get(0).type());
        session.call("startVibration", "30");
        assertEquals(30, ServiceSession.lastVibration());
        // A service method that is not published is refused with IllegalArgumentException, and so
        // is a published one called with the wrong argument count.
        assertThrows(IllegalArgumentException.class, () -> session.call("onUnbind", "x"));
        assertThrows(IllegalArgumentException.class, () -> session.call("getCenterMode", "1"));
    }

    @Test
    public void singleScanGivesOneObjectOrAnEmptyArray() throws Exception {
        // AIM 11 with 13 digits maps to type 1, and rawdata decodes back to the code's bytes.
        JSONObject read = scanOnce(11, "4901234567894");
        assertEquals("1", read.getString("type"));
        assertEquals("4901234567894", read.getString("data"));
        assertEquals("4901234567894",
                new String(android.util.Base64.decode(read.getString("rawdata"), 0)));
        // Nothing is queued, so the 60 ms scan runs out and answers an empty array.
        assertEquals("[]", session.call("startScanBarcode", "60"));
        // The first bound connection is dropped and reconnected to a fresh ScannerService, as
        // after a restart, and the next scan reads from the new one.
        ServiceConnection scannerConnection =
                shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        ScannerService restarted = new ScannerService();
        scannerConnection.onServiceDisconnected(null);
        scannerConnection.onServiceConnected(null, restarted);
        restarted.show(3, "A", "UTF-8");
        JSONArray reread = new JSONArray(session.call("startScanBarcode", "1000"));
        assertEquals("A", reread.getJSONObject(0).getString("data"));
        session.unbind();
        // A stub from onBind after unbinding still handshakes and answers a scan with an empty
        // array.
        ExternalServiceStub early = (ExternalServiceStub) session.service.onBind(new Intent());
        early.handshake(events::add);
        assertEquals("[]", early.call("startScanBarcode", "60"));
        ServiceSession.idle();
    }

    @Test
    public void singleScanIsRefusedWhileAContinuousScanRuns() throws Exception {
        session.call("startScanBarcodeContinuous", "0");
        long start = System.currentTimeMillis();
        // A single scan during a continuous one answers [] well before its 10 s limit, and the
        // continuous scan still gets the next code.
        assertEquals("[]", session.call("startScanBarcode", "10000"));
        assertTrue(System.currentTimeMillis() - start < 5000);
        session.scanner.show(3, "A", "UTF-8");
        assertEquals(List.of("A"), readCodes(1));
    }

    @Test
    public void intervalZeroDropsEveryRepeatOfTheLastCodeUntilStopped() throws Exception {
        session.call("startScanBarcodeContinuous", "0");
        // Interval 0 drops any code equal to the last one sent, however late it comes: A, A, B, A
        // sends A, B, A.
        for (String code : new String[] {"A", "A", "B", "A"}) {
            session.scanner.show(3, code, "UTF-8");
        }
        assertEquals(List.of("A", "B", "A"), readCodes(3));
        JSONObject first = new JSONObject(events.get(0).getData());
        assertEquals("11", first.getString("type"));
        assertEquals("QQ==\n", first.getString("rawdata"));
        // Stopping and restarting forgets the last code sent, so A is sent again.
        session.call("stopScanBarcode");
        ServiceSession.waitFor(100);
        session.call("startScanBarcodeContinuous", "0");
        session.scanner.show(3, "A", "UTF-8");
        assertEquals(List.of("A", "B", "A", "A"), readCodes(4));
    }

    @Test
    public void positiveIntervalDropsARepeatInsideItOnly() throws Exception {
        // With interval 3 the second A is dropped. After a 400 ms wait the interval has passed and
        // B is sent again.
        session.call("startScanBarcodeContinuous", "3");
        session.scanner.show(3, "A", "UTF-8");
        session.scanner.show(3, "A", "UTF-8");
        session.scanner.show(3, "B", "UTF-8");
        assertEquals(List.of("A", "B"), readCodes(2));
        ServiceSession.waitFor(400);
        session.scanner.show(3, "B", "UTF-8");
        assertEquals(List.of("A", "B", "B"), readCodes(3));
    }

    @Test
    public void buzzerSoundsOnAReadOnlyWhenOn() throws Exception {
        // The buzzer is on by default, so a read sounds TONE_PROP_ACK. After these calls buzzers 1
        // and 2 both read false, and the next read is silent.
        scanOnce(3, "A");
        assertEquals(ToneGenerator.TONE_PROP_ACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        session.call("setNotificationBuzzer", "1", "false");
        session.call("setNotificationBuzzer", "2", "true");
        assertEquals("false", session.call("getNotificationBuzzer", "1"));
        assertEquals("false", session.call("getNotificationBuzzer", "2"));
        ShadowToneGenerator.reset();
        scanOnce(3, "B");
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void vibratorRunsOnAReadOnlyWhenOn() throws Exception {
        // A read vibrates for 120 ms by default. After turning it off and resetting the shadow's
        // record, a read leaves 0.
        scanOnce(3, "A");
        assertEquals(120, ServiceSession.lastVibration());
        session.call("setNotificationVibrator", "1", "false");
        assertEquals("false", session.call("getNotificationVibrator", "1"));
        ShadowVibrator.reset();
        scanOnce(3, "B");
        assertEquals(0, ServiceSession.lastVibration());
    }

    @Test
    public void centerModeSetsParameter402AtTheNextScan() throws Exception {
        // Center mode reaches the scanner at the next scan: parameter 402 is 2 after a scan with
        // it on and 0 after one with it off.
        session.call("setCenterMode", "true");
        assertEquals("true", session.call("getCenterMode"));
        session.call("startScanBarcode", "60");
        assertEquals("2", session.scanner.getParameter("402"));
        session.call("setCenterMode", "false");
        session.call("startScanBarcode", "60");
        assertEquals("0", session.scanner.getParameter("402"));
    }

    @Test
    public void setParamReachesTheScannerOnceTheReaderIsOpen() throws Exception {
        // Before any scan the reader is not open, so setParam does not reach the scanner; after a
        // scan it does.
        session.call("setParam", "7", "1");
        assertNull(session.scanner.getParameter("7"));
        session.call("startScanBarcode", "60");
        session.call("setParam", "7", "1");
        assertEquals("1", session.scanner.getParameter("7"));
    }

    @Test
    public void userDefineKeyIsAcceptedAndReadsAsZero() throws Exception {
        assertEquals("true", session.call("setUserDefineKey", "1", "5"));
        assertEquals("0", session.call("getUserDefineKey", "1"));
    }

    @Test
    public void postEventSendsACallMessage() throws Exception {
        // The argument comes back to the client as the messagedata of a CallMessage event.
        session.call("method_postevent", "hello");
        assertEquals("CallMessage", events.get(0).getName());
        assertEquals("hello", new JSONObject(events.get(0).getData()).getString("messagedata"));
    }

    @Test
    public void shutdownAndRebootAreAskedOfTheSyscallService() throws Exception {
        session.call("systemShutdown");
        session.call("systemReboot");
        assertEquals(List.of("shutdown confirm=false", "reboot confirm=false"), session.syscall.requests);
    }

    @Test
    public void unbindStopsTheScanAndReleasesTheScanner() throws Exception {
        session.call("startScanBarcodeContinuous", "0");
        HardwareController controller = session.service.m_controller;
        // Unbinding ends the scan thread and unpublishes the functions. It also releases the
        // scanner so another binder can take it and leaves ScannerApi unbound, and a code shown
        // afterwards sends no event.
        session.unbind();
        assertFalse(controller.mScanThread.isAlive());
        assertThrows(IllegalArgumentException.class, () -> session.call("getCenterMode"));
        session.scanner.show(3, "A", "UTF-8");
        assertTrue(events.isEmpty());
        assertTrue(session.scanner.accessScanner(IScannerListener.Stub.asInterface(new android.os.Binder())));
        ScannerException e = assertThrows(ScannerException.class, ScannerApi::getBarcodeReader);
        assertEquals(ScannerException.NOT_BIND_SERVICE, e.getErrorCode());
    }

    @Test
    public void aimCodesMapToBarcodeTypesWithTheirRequiredLength() {
        // Type 1 depends on the code's length, so 13 digits pass and 6 give -1. 45 maps to 5 for
        // any text, and an unknown 99 gives -1.
        assertEquals("1", BizBarcodeManager.convertAimToBarcodeType(11, "4901234567894"));
        assertEquals("-1", BizBarcodeManager.convertAimToBarcodeType(11, "490123"));
        assertEquals("5", BizBarcodeManager.convertAimToBarcodeType(45, "x"));
        assertEquals("-1", BizBarcodeManager.convertAimToBarcodeType(99, "x"));
    }
}
