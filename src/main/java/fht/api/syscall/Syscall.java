/*
 * Process-wide singleton that binds to a system-call service and forwards shutdown, reboot, clock,
 * settings, system property and status bar requests to it. initialize starts the bind and creates
 * a one-count latch, which onServiceConnected releases after storing the stub and setting the
 * bound flag. Every forwarding method waits up to three seconds on that latch, so a call made just
 * after initialize can still reach the service. If the service is still not bound, the method logs
 * and returns a default, and a RemoteException is logged rather than thrown.
 */
package fht.api.syscall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import fht.service.syscall.ISyscallService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Syscall {
	/** Version.{@value}{@see Syscall#VERSION} */
	public static final String VERSION = "V01L01";

	private static final String TAG = "Syscall";

	private static final int DISABLE_NONE = 0x00000;
	/// 状态栏禁用展开功能
	private static final int DISABLE_EXPAND = 0x10000;
	private static final int DISABLE2_NONE = 0x0000;
	private static final int DISABLE2_QUICK_SETTINGS = 0x00001;

	/**
	 * Created lazily by getInstance; the constructor is private so all static entry points share
	 * this one instance.
	 */
	private static Syscall sysCall = null;

	private boolean bound = false;
	private ISyscallService iSyscallService;
	private CountDownLatch countDownLatch;

	/**
	 * Passed to the service by name, so SECURE arrives as the string "SECURE".
	 */
	static public enum SETTINGS_TYPE{SYSTEM,SECURE,GLOBAL}

	private Syscall() {
		Log.i(TAG, "Syscall() VERSION=" + VERSION);
	}

	public static void initialize(Context context) {
		getInstance().initializeImpl(context);
	}

	private void initializeImpl(Context context) {
		// Binding is skipped once connected; while a bind is still pending, bound is false and a
		// repeat call binds again.
		if (!bound) {
			Log.d(TAG, "initializeImpl");
			// The latch must exist before bindService, because onServiceConnected calls countDown
			// on it.
			countDownLatch = new CountDownLatch(1);
			Intent intent = new Intent(ISyscallService.class.getName());

			intent.setPackage("fht.service.syscall");
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void deInitialize(Context context) {
		getInstance().deInitializeImpl(context);
	}

	private void deInitializeImpl(Context context) {
		// Android does not call onServiceDisconnected for an explicit unbind, so the stub and flag
		// are cleared here.
		if (bound) {
			Log.d(TAG, "deInitializeImpl");
			context.unbindService(serviceConnection);
			iSyscallService = null;
			bound = false;
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized Syscall getInstance() {
		if (sysCall == null) {
			sysCall = new Syscall();
		}
		return sysCall;
	}

	public void shutdown(boolean confirm) {
		try {
			if (countDownLatch != null) {
				// The await result is ignored; after a timeout the bound check below decides. If
				// initialize was never called, the latch is null and there is no wait.
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return;
		}

		try {
			iSyscallService.shutdown(confirm);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void reboot(boolean confirm) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return;
		}
		try {
			iSyscallService.reboot(confirm);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void setTime(long when) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return;
		}

		try {
			iSyscallService.setTime(when);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public boolean putSetting(SETTINGS_TYPE type,String key,String value) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return false;
		}
		// Stays false when the remote call throws, so callers cannot tell a failure from a
		// refusal.
		boolean result =  false;
		try {
			result = iSyscallService.putSetting(type.name(),key,value);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	public String getSystemProperty(String key) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return null;
		}
		// Stays null when the remote call throws, the same value as when not bound.
		String value = null;
		try {
			value = iSyscallService.getSystemProperty(key);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return value;
	}

	public String getSystemProperty(String key,String def) {
		// Null and empty both fall back, so a property set to "" returns def.
		String value = getSystemProperty(key);
		return (value != null  && !value.isEmpty()) ? value : def;
	}

	public void setSystemProperty(String key,String value) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return;
		}

		try {
			iSyscallService.setSystemProperty(key,value);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 禁用状态栏展开功能
	 */
	public void disableExpand() {
		// The two flag values go to the service unchanged; disableNone sends the zero pair to
		// restore the status bar.
		statusBarControl(DISABLE_EXPAND,DISABLE2_QUICK_SETTINGS);
	}

	/**
	 * 复位状态栏功能
	 */
	public void disableNone() {
		statusBarControl(DISABLE_NONE,DISABLE2_NONE);
	}

	/**
	 * Shares the same latch wait and bound check as the public methods before forwarding both flag
	 * words.
	 */
	private void statusBarControl(int disable1,int disable2) {
		try {
			if (countDownLatch != null) {
				countDownLatch.await(3, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		if (!bound) {
			Log.e(TAG, "not initialized.");
			return;
		}

		try {
			iSyscallService.statusBarControl(disable1,disable2);
		} catch (RemoteException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(TAG, "onServiceConnected className:" + className + " binder:" + binder);
			// The stub and flag are set before countDown, so a thread released from await sees
			// both.
			iSyscallService = ISyscallService.Stub.asInterface(binder);
			bound = true;
			countDownLatch.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected className:" + className);
			// The latch stays at zero, so later calls skip the wait and return their defaults
			// until the service reconnects.
			iSyscallService = null;
			bound = false;
		}
	};
}
