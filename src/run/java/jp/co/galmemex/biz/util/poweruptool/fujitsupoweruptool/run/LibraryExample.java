/*
 * Drives the scanner and syscall client libraries directly, without MainService, and prints each
 * answer. The scanner part binds, opens, scans one code and closes. The syscall part initializes,
 * makes its calls and de-initializes. Both device services are registered for their bind intents
 * first.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run;

import android.app.Application;

import fht.api.scanner.BarcodeReader;
import fht.api.scanner.ScannerApi;
import fht.api.scanner.ScannerApiListener;
import fht.api.syscall.Syscall;
import fht.service.scanner.ScannerService;
import fht.service.syscall.SyscallService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two client libraries used directly: the code named by -Dcode (in -Dcharset) is scanned,
 * then the syscall service is driven.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScannerService scanner = new ScannerService();
        SyscallService syscall = new SyscallService();
        // Registers these two instances to answer the scanner and syscall bind intents, so the
        // state printed below is theirs.
        ServiceSession.bindDevices(app, scanner, syscall);

        ScannerApi.bindService(app, new ScannerApiListener() {
            public void onScannerConnected() { System.out.println("scanner connected"); }
            public void onScannerDisconnected() { System.out.println("scanner disconnected"); }
        });
        // The connection is delivered on the main looper; idling runs it, so the listener prints
        // and open finds a bound service.
        ServiceSession.idle();
        ScannerApi.open();
        BarcodeReader reader = ScannerApi.getBarcodeReader();
        reader.setBarcodeListener(data -> System.out.println("read: symbology=" + data.getSymbology()
                + " text=" + data.getTextFormatData() + " bytes=" + Arrays.toString(data.getBinaryFormatData())
                + " encoding=" + data.getTextEncoding()));
        reader.setParameter("402", "2");
        System.out.println("enabled: " + reader.isEnable());
        reader.startScan();
        // This is asked while a scan runs, so it answers non-zero; after stopScan the same request
        // answers 0.
        System.out.println("firmware update during a scan: " + ScannerApi.firmwareUpdata("engine"));
        // With a scan running, the code goes straight to the barcode listener above.
        scanner.show(3, System.getProperty("code", "ABC-123"), System.getProperty("charset", "UTF-8"));
        reader.stopScan();
        System.out.println("firmware update: " + ScannerApi.firmwareUpdata("engine"));
        System.out.println("before reload: " + scanner);
        // Without a file, reload clears every parameter, so 402 appears in the first print and not
        // in the second.
        ScannerApi.reloadSetting();
        System.out.println("after reload: " + scanner);
        ScannerApi.close();
        ScannerApi.unbindService();

        Syscall.initialize(app);
        ServiceSession.idle();
        Syscall syscalls = Syscall.getInstance();
        syscalls.setTime(1700000000000L);
        System.out.println("putSetting: " + syscalls.putSetting(Syscall.SETTINGS_TYPE.SYSTEM, "screen_off_timeout", "60000"));
        syscalls.setSystemProperty("persist.sys.scan", "on");
        // The second key is never set, so its default is printed.
        System.out.println("property: " + syscalls.getSystemProperty("persist.sys.scan")
                + ", with default: " + syscalls.getSystemProperty("persist.sys.none", "default"));
        syscalls.disableExpand();
        System.out.println(syscall);
        syscalls.disableNone();
        syscalls.reboot(true);
        Syscall.deInitialize(app);
        System.out.println(syscall);
    }
}
