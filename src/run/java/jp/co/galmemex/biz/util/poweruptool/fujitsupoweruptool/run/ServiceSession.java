package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import fht.api.syscall.Syscall;
import fht.service.scanner.ScannerService;
import fht.service.syscall.SyscallService;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric: the terminal's scanner and syscall services (the stand-ins)
 * bound for the intents that ScannerApi and Syscall build, MainService set up and bound as
 * Android does, and a client app handshaken with it.
 */
public class ServiceSession {
    public final ScannerService scanner = new ScannerService();
    public final SyscallService syscall = new SyscallService();
    public final MainService service;
    public final ExternalServiceStub stub;
    private final Intent intent;

    public ServiceSession(IExternalServiceClientCallback client) {
        Application app = RuntimeEnvironment.getApplication();
        bindDevices(app, scanner, syscall);
        service = Robolectric.setupService(MainService.class);
        intent = new Intent(app, MainService.class);
        stub = (ExternalServiceStub) service.onBind(intent);
        idle();
        stub.handshake(client);
    }

    public static void bindDevices(Application app, ScannerService scanner, SyscallService syscall) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("fht.service.scanner.IScannerService").setPackage("fht.service.scanner"),
                new ComponentName("fht.service.scanner", "fht.service.scanner.ScannerService"), scanner);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("fht.service.syscall.ISyscallService").setPackage("fht.service.syscall"),
                new ComponentName("fht.service.syscall", "fht.service.syscall.SyscallService"), syscall);
    }

    /** Runs what the main looper has been handed, such as a service connection. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the scan thread and the main looper run for about that long. */
    public static void waitFor(long ms) throws InterruptedException {
        for (long waited = 0; waited < ms; waited += 10) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The length of the last vibration, as Robolectric's vibrator recorded it (0 for none). */
    public static long lastVibration() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE);
        return shadowOf(vibrator).getMilliseconds();
    }

    public String call(String function, String... args) throws Exception {
        String result = stub.call(function, args);
        idle();
        return result;
    }

    public void unbind() {
        service.onUnbind(intent);
        idle();
    }

    /** Ends the session as the process would end: Syscall keeps its binding across sessions. */
    public void close() {
        unbind();
        Syscall.deInitialize(service);
    }
}
