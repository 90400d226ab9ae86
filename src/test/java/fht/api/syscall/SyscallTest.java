/*
 * Tests the Syscall client against a local SyscallService. Each test registers the services,
 * initializes Syscall and idles so the binding connects, then de-initializes afterwards. The
 * assertions read what the service recorded.
 */
package fht.api.syscall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fht.service.scanner.ScannerService;
import fht.service.syscall.SyscallService;

import java.util.List;
import java.util.Map;

import jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run.ServiceSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyscallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SyscallService service = new SyscallService();
    /**
     * Fetched before initialize runs; the same instance is used while initialized and after
     * de-initializing.
     */
    private final Syscall syscall = Syscall.getInstance();

    @Before
    public void initialize() {
        ServiceSession.bindDevices(app, new ScannerService(), service);
        Syscall.initialize(app);
        ServiceSession.idle();
    }

    @After
    public void deInitialize() {
        Syscall.deInitialize(app);
    }

    @Test
    public void callsReachTheServiceOnlyWhileInitialized() {
        // Only the shutdown before deInitialize and the reboot after re-initializing reach the
        // service. In between, reboot(false) is not recorded and the property lookup answers null.
        syscall.shutdown(true);
        Syscall.deInitialize(app);
        syscall.reboot(false);
        assertNull(syscall.getSystemProperty("k"));
        Syscall.initialize(app);
        // Idling is needed again, because re-initializing connects only when the looper runs.
        ServiceSession.idle();
        syscall.reboot(true);
        assertEquals(List.of("shutdown confirm=true", "reboot confirm=true"), service.requests);
    }

    @Test
    public void setTimeSetsTheClock() {
        syscall.setTime(1700000000000L);
        assertEquals(Long.valueOf(1700000000000L), service.time);
    }

    @Test
    public void putSettingWritesToTheNamedTable() {
        assertTrue(syscall.putSetting(Syscall.SETTINGS_TYPE.SECURE, "k", "v"));
        assertEquals(Map.of("SECURE", Map.of("k", "v")), service.settings);
    }

    @Test
    public void systemPropertyFallsBackToTheDefaultWhenMissingOrEmpty() {
        syscall.setSystemProperty("k", "v");
        // An empty value counts as missing, so "e" falls back to "d" just like an unset key.
        syscall.setSystemProperty("e", "");
        assertEquals("v", syscall.getSystemProperty("k"));
        assertEquals("v", syscall.getSystemProperty("k", "d"));
        assertEquals("d", syscall.getSystemProperty("e", "d"));
        assertEquals("d", syscall.getSystemProperty("none", "d"));
    }

    @Test
    public void statusBarExpandIsDisabledAndRestored() {
        // disableExpand sets both disable fields to the values checked below, and disableNone puts
        // both back to 0.
        syscall.disableExpand();
        assertEquals(0x10000, service.disable1);
        assertEquals(0x1, service.disable2);
        syscall.disableNone();
        assertEquals(0, service.disable1);
        assertEquals(0, service.disable2);
    }
}
