/*
 * Gives callers one device controller over BizBarcodeManager. It creates the manager, relays the
 * manager's data and collection events to its own listener, and clamps arguments before delegating
 * settings and scans. A single scan blocks the caller and turns the manager's trigger flag off
 * around the call, so the read comes back as the return value. Continuous scanning calls
 * getScanBarcode repeatedly on a background thread until stopScanBarcode sets m_scanStopFlg under
 * m_scanStopFlgLock. While that flag is false, startScanBarcode and a second continuous start
 * return at once.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool;

import android.content.Context;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import fht.api.syscall.Syscall;

import java.util.ArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

// 富士通端末用 ハードウェア制御クラス
public class HardwareController extends AppCompatActivity {

	// リスナ
	private HardwareControllerListener m_listener = null;
	// 同一コード読取間隔（100ms単位）
    private int m_sameInterval = 0;
	// 連続スキャンの停止フラグ
	private boolean m_scanStopFlg = true;
	/**
	 * Guards m_scanStopFlg, which is true while idle and false while the continuous scan thread
	 * runs.
	 */
	private Object m_scanStopFlgLock = new Object();
	// 連続スキャン用スレッド
    Thread mScanThread = null;
	// Context
    private Context m_ctx = null;
	private IExternalServiceClientCallback m_callback = null;
	// BizBarcodeManager
    private BizBarcodeManager m_bm = null;

    //コンストラクタ
    public HardwareController(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("コンテキストが指定されていません");
		}
		m_ctx = context;

		m_bm = new BizBarcodeManager(m_ctx);
		setBizListener();

		m_scanStopFlg = true;

		// System call initialize.
		Syscall.initialize(m_ctx);
	}

	//受信リスナ設定関数
	public interface HardwareControllerListener {
		void onData(Pair<String, byte[]> data); // read完了
		void onCollection();// collection完了
	}

	//受信リスナ設定関数
    public void setHardwareControllerListener(HardwareControllerListener listener) {
		m_listener = listener;
    }

    //BizBarcodeManagerListenerからの受信リスナ
	//Biz層より切り離すための外部への受信リスナ設定関数
    public void setBizListener() {
        // The relay calls back into this instance, so replacing the HardwareControllerListener
        // later needs no rewiring of the manager.
        BizBarcodeManager.BizBarcodeManagerListener l = new BizBarcodeManager.BizBarcodeManagerListener() {
            public void onData(Pair<String, byte[]> data) {
                onHardwareData(data);
            }
            public void onCollection() {
                onHardwareCollection();
            }
        };
        m_bm.setBizBarcodeManagerListener(l);
	}

	//受信リスナ
	public void onHardwareData(Pair<String, byte[]> data) {
		if (m_listener != null) {
			m_listener.onData(data);
		}
	}

	//受信リスナ
	public void onHardwareCollection() {
		if (m_listener != null) {
			m_listener.onCollection();
		}
	}

	//Disposeメソッド
	public void dispose() {
		if (m_bm != null) {
			stopScanBarcode();
			if (mScanThread != null) {
				try {
					// Waits at most 2 s for the scan thread to leave its loop; interruption or
					// other errors are ignored and disposal continues.
					mScanThread.join(2000);
				} catch(Exception e) {
                    //Ignore
				}
			}
			// m_bm is cleared afterwards, so a second dispose does nothing.
			m_bm.dispose();
			m_bm = null;
		}
	}

    //音の設定
	@Invocable
    public void setNotificationBuzzer(int target, boolean flg) {
		// Only target 1 is acted on; other targets are ignored, and the getters return false for
		// them.
		if (target == 1) {
			m_bm.setNotificationBuzzer(flg);
		}
    }

    //音の設定取得
	@Invocable
    public boolean getNotificationBuzzer(int target) {
		boolean r = false;
		if (target == 1) {
			r = m_bm.getNotificationBuzzer();
		}
		return r;    }

     //バイブの設定
    public void setNotificationVibrator(int target, boolean flg){
		if (target == 1) {
			m_bm.setNotificationVibrator(flg);
		}
    }

    //バイブの設定取得
    public boolean getNotificationVibrator(int target) {
		boolean r = false;
		if (target == 1) {
			r = m_bm.getNotificationVibrator();
		}
		return r;
    }

	//センターモード
	public void setCenterMode(boolean isCenter) {
		m_bm.setCenterMode(isCenter);
	}

	public boolean getCenterMode() {
		return m_bm.getCenterMode();
	}

	// スキャナパラメータのセット
	public void setParam(String param, String value) {
		m_bm.setParam(param, value);
	}

	//バーコードリーダ 単発 デフォルト：約7秒
    public ArrayList<Pair<String, byte[]>> startScanBarcode(int timeout) {
		// Refused while continuous scanning runs, returning null just as a timeout does.
		synchronized(m_scanStopFlgLock) {
			if (!m_scanStopFlg) {
				return null;
			}
		}


		// Examples: 0 becomes 7000, 30 becomes 51 and 20000 becomes 10000. With 51 the manager's
		// loop still checks for a result once at 50 ms and times out at 100 ms.
		if (timeout <= 0) {
			timeout = 7000;
		} else {
			if (timeout <= 50) timeout = 51;
			else if (timeout > 10000) timeout = 10000;
		}

		// トリガースキャン無効
		m_bm.isScanWithTrigger.set(false);
		// Single-scan mode with the trigger flag off means the read is returned here and is not
		// sent to the listener.
		ArrayList<Pair<String, byte[]>> ret = m_bm.startScanBarcode(timeout, true);
		// トリガースキャン有効
		m_bm.isScanWithTrigger.set(true);
		return ret;
    }

	//スキャンボタンが押しっぱなしの時にバーコードを取得し続ける
    public void startScanBarcodeContinuous(int sameInterval) {
		synchronized(m_scanStopFlgLock) {
			if (!m_scanStopFlg) {
				return;
			}
			m_scanStopFlg = false;
		}
    	// Units are 100 ms, clamped to 0..100; e.g. 5 becomes 500 ms in the manager. 0 makes the
    	// manager ignore any repeat of the last code, and 100 allows a repeat every 10 s.
    	m_sameInterval = sameInterval;
		if (m_sameInterval < 0) m_sameInterval = 0;
		if (m_sameInterval > 100) m_sameInterval = 100;
		mScanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized(m_scanStopFlgLock) {
					// トリガースキャン無効
					m_bm.isScanWithTrigger.set(false);
				}
				// The flag is checked only between calls, and each getScanBarcode call can block
				// up to 10 s, so stopping relies on stopScanBarcode also ending the manager's
				// wait.
				while(true) {
					synchronized(m_scanStopFlgLock) {
						if (m_scanStopFlg) break;
					}
					m_bm.getScanBarcode(m_sameInterval * 100);
				}
				// トリガースキャン有効
				m_bm.isScanWithTrigger.set(true);
			}
		});
		mScanThread.start();
    }

    // ユーザー定義キーの設定
    public boolean setUserDefineKey(int key, int value) {
        // Returns true without storing the key or the value; getUserDefineKey likewise always
        // returns 0.
        return true;
    }

    // ユーザー定義キーの取得
    public int getUserDefineKey(int key) {
		return 0;
    }

    // スキャンの停止
    public void stopScanBarcode() {
    	// Both steps run under the lock: the flag ends the thread's loop, and the manager call
    	// ends a scan already waiting.
    	synchronized(m_scanStopFlgLock) {
    		m_scanStopFlg = true;
			m_bm.stopScanBarcode();
    	}
    }
}
