/*
 * Wraps the scanner library's barcode reader and turns its asynchronous read callbacks into
 * results for callers. The constructor binds to the scanner service, and startScanBarcode opens
 * the reader on its first call. startScanBarcode then starts the reader on the caller's thread and
 * polls in 50 ms steps until it times out, stopScanBarcode asks it to stop, or onRead posts a
 * result into m_nowReadDataList. onRead drops a code that repeats the previous one within the
 * same-code interval and plays buzzer and vibration feedback. It then forwards the first code to
 * the listener or hands the batch to onBarcodeCollection, depending on the trigger and single-scan
 * flags.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import fht.api.scanner.BarcodeData;
import fht.api.scanner.BarcodeListener;
import fht.api.scanner.BarcodeReader;
import fht.api.scanner.ScannerApi;
import fht.api.scanner.ScannerApiListener;
import fht.api.scanner.ScannerException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;

class BizBarcodeManager extends AppCompatActivity implements BarcodeListener, ScannerApiListener {
	
	//タグ
    static final String TAG = "BizBarcodeManager";

	//スキャン結果確認間隔
	private final int INTERVAL_SCAN = 50;// 50ms毎の結果を確認

	private BizBarcodeManagerListener m_listener = null;//HardwareController管轄 
	private boolean m_singleScanFlag = false;//単発scan状態フラグ
	private boolean m_scanCollectionFlag = false;//バーコードcollectionフラグ
	private boolean m_collectionUpdated = false;//コードcollection中にデータ追加があったら成立
	/**
	 * Set by onRead on the callback thread and cleared by the scan loop when it restarts the
	 * reader; volatile so the polling thread sees the change.
	 */
	private volatile boolean m_scanNeedRestart = false;//true:スキャン解除動作が必要
	/**
	 * -1 accepts every repeat, because -1 >= elapsed is never true. 0 ignores any repeat of the
	 * previous code. A positive value ignores repeats that arrive within that many milliseconds.
	 */
	private int m_sameInterval = -1;//同じコード読込時の時間 (ms)
	private AtomicBoolean m_forceScanStop = new AtomicBoolean(false);//手動停止フラグ true:stopScanBarcodeでtrueにする
	/**
	 * Written by onRead and read, then cleared, by the loop in startScanBarcode; volatile because
	 * the two run on different threads.
	 */
	volatile ArrayList<Pair<String, byte[]>> m_nowReadDataList = null;// null以外：読み取りデータあり

	//同一検知状態記録用
	private long m_oldTimeStamp = 0;
	/**
	 * Stays null until the first successful open in startScanBarcode, so setParam does nothing
	 * before a first scan.
	 */
	BarcodeReader mBarcodeReader;
	/**
	 * Cleared on service disconnect so the next scan opens the API again.
	 */
	private boolean m_isOpened = false;
	/**
	 * Codes of the last accepted read, compared against each new read to detect repeats;
	 * stopScanBarcode empties it.
	 */
	private ArrayList<String> m_oldScanCodeList = new ArrayList<String>();
	//コレクションデータ
	private ArrayList<ArrayList<Pair<String, byte[]>>> m_collectionData = new ArrayList<ArrayList<Pair<String, byte[]>>>();

	Object m_collectionDataLocker = new Object();
	SoundFunctions m_sound;//サウンド部
	VibrateFunctions m_vibrate;//振動
	private boolean m_enableBuzzer = true;
	private boolean m_enableVibration = true;
	private boolean m_enableCollectionUpdatedBuzzer = true;
	private boolean m_enableCollectionUpdatedVibration = true;
	private boolean m_isCenterMode = false;

	// コンテキスト
	private Context m_context = null;

	// トリガースキャンフラグ
	public AtomicBoolean isScanWithTrigger = new AtomicBoolean(true);

	/**
	 * Constructor values are clamped: codeCount below 1 becomes 1, and above 100 (Accumulate) or
	 * 50 (ReadAtOnce) it is capped; e.g. ReadAtOnce with 80 gives 50, and Accumulate with 0 gives
	 * 1. The no-argument form keeps Accumulate, 1 and rejectSameCode true.
	 */
	static class CollectionParam {
		enum Method {Accumulate, ReadAtOnce};
		private boolean useCollection = false;
		private boolean rejectSameCode = true;
		private Method method = Method.Accumulate;
		private int codeCount = 1;
		public CollectionParam() {
			useCollection = false;
		}
		public CollectionParam(boolean useCollection,
							   boolean rejectSameCode,
							   Method method,
							   int codeCount) {
			this.useCollection = useCollection;
			this.rejectSameCode = rejectSameCode;
			this.method = method;
			this.codeCount = codeCount;

			// Check Value
			if (codeCount < 1) {
				this.codeCount = 1;
			}
			if (method == Method.Accumulate) {
				if (this.codeCount > 100) {
					this.codeCount = 100;
				}
			} else if (this.method == Method.ReadAtOnce) {
				if (this.codeCount > 50) {
					this.codeCount = 50;
				}
			}

		}
		public boolean isUseCollection() { return useCollection; }
		public boolean isRejectSameCode() { return rejectSameCode; }
		public Method method() { return method; }
		public int codeCount() { return codeCount; }
	}
	CollectionParam m_triggerCollectionParam = new CollectionParam();

    int m_triggerCodeCountReadAtOnce = 0;
	int m_triggerCodeCountAccumulate = 0;

	//インターフェース 外部向けに動作結果を通知する
	public interface BizBarcodeManagerListener {
		void onData(Pair<String, byte[]> data); //読み取り完了時
		void onCollection();//バーコードキャプチャ完了時
	}

	//コンストラクタ
	public BizBarcodeManager(Context context) {
		m_context = context;

		// ブザー有効化
		m_enableBuzzer = true;
		m_sound = new SoundFunctions(m_context);

		// バイブレータ有効化
		m_enableVibration = true;
		m_vibrate = new VibrateFunctions(m_context);

		m_enableCollectionUpdatedBuzzer = false;
		m_enableCollectionUpdatedVibration = false;
		setDefaultTrigger(false);

		setDefaultScanCode(false);
		setDefaultUserFeedback(false);

		// The connection is reported through onScannerConnected, which only logs; the reader
		// itself is opened lazily by startScanBarcode.
		bindService();
	}

	// リスナ設定
	public void setBizBarcodeManagerListener(BizBarcodeManagerListener listener) {
		m_listener = listener;
	}

	// 開放
	public void dispose() {
		unbindService();
	}

	private void bindService() {
		ScannerApi.bindService(m_context, this);
	}

	/**
	 * Closing comes before unbinding. A ScannerException from either call is only printed, and if
	 * close throws, unbindService is not reached.
	 */
	private void unbindService() {
		try {
			ScannerApi.close();
			ScannerApi.unbindService();
		} catch (ScannerException e) {
			e.printStackTrace();
		}
	}

	// 接続できた場合に呼ばれるコールバック
	@Override
	public void onScannerConnected() {//通信接続
		Log.d(TAG, "onScannerConnected");

	}

	// 接続が切れた場合に呼ばれるコールバック
	@Override
	public void onScannerDisconnected() {
		// The reader object from the old connection is kept, but m_isOpened false forces open and
		// getBarcodeReader again on the next scan.
		Log.d(TAG, "onScannerDisconnected");
		// 再接続後の次のスキャンで開き直す
		m_isOpened = false;
	}

	// スキャンした際に呼ばれるコールバック (スキャンしたデータを含む)
	@Override
	public void onRead(BarcodeData data) {//get barcode
		// Scan data parsing
		// Type:  data.getSymbology()

		ArrayList<Pair<String, byte[]>> scanOutList = new ArrayList<Pair<String, byte[]>>();
		//スキャンデータ
		//一時的なデータリスト
		ArrayList<String> batchCodeList = new ArrayList<String>();

        // The symbology string must be numeric, or Integer.parseInt throws inside this callback.
        // The raw bytes are the text encoded with the platform default charset.
        int typeFromSymbology = Integer.parseInt(data.getSymbology());
        String codeStr = data.getTextFormatData();
        byte[] rawData = codeStr.getBytes();
        String typeAimStr = convertAimToBarcodeType(typeFromSymbology, codeStr);
        scanOutList.add(new Pair<String, byte[]>(typeAimStr, rawData));
        batchCodeList.add(codeStr);

		if(batchCodeList.isEmpty()){
			// スキャンリスト空
			return;
		}

		// 同じバーコードを一定間隔で拾わないようにする
		boolean isSame = false;
		// Set before the repeat check, so even a dropped repeat makes the scan loop stop and
		// restart the reader on its next tick.
		m_scanNeedRestart = true;//スキャン継続フラグ(スキャン再起動用)

		// Lists are compared only when their sizes match. With one code per read, an empty history
		// (size 0 versus 1) leaves isSame false, and otherwise isSame is true only if the new code
		// equals the previous one.
		if(m_oldScanCodeList.size() == batchCodeList.size()){//参照のバーコードリストサイズと今回のリストサイズが同じ
			for(String m_oldScanCode:m_oldScanCodeList){//同じコードが参照のバーコードリストに存在するか
				isSame = false;
				for(String msg:batchCodeList){
					if(msg.equals(m_oldScanCode)){
						isSame = true;
						break;
					}
				}
				if(!isSame){
					break;
				}
			}
		}
		
		if(isSame){
			if(m_sameInterval == 0)return;//同じコードのループ抑制

			long now = System.currentTimeMillis();//その時の時間のタイムスタンプ
			// Example with m_sameInterval 500 and the previous code accepted at t=1000: the same
			// code at t=1400 gives 500 >= 400 and is dropped, while at t=1600 it gives 500 >= 600,
			// which is false, so it is accepted.
			if (m_sameInterval >= now - m_oldTimeStamp) {//スキャン間隔にインターバルから決められた値があった場合 入ってきたコードデータの時間がインターバルより小さい
				// スキャン間隔が設定値より小さい
				return;
			}
		}

		// Feedback only for accepted reads, before history is updated.
		successScan();

		// 最後に読み取ったコード 注　同じコードをすぐに読み取らないようにつくられている
		m_oldScanCodeList.clear();
		// 今回のコードを旧スキャンコードに更新
		for(String msg:batchCodeList){
				m_oldScanCodeList.add(msg);
		}

		// 旧コード読取時間の更新
		m_oldTimeStamp = System.currentTimeMillis();

		// With the trigger flag set, the batch goes only to onBarcodeCollection. Otherwise a
		// non-single scan notifies the listener with the first code, and a single scan notifies
		// nobody. In every case the list is then published to m_nowReadDataList, which ends a
		// waiting startScanBarcode.
		if (isScanWithTrigger.get()) {

			onBarcodeCollection(scanOutList);

        }else if (!m_singleScanFlag) {
            // 単発以外の場合
			if (m_scanCollectionFlag) {
				onBarcodeCollection(scanOutList);
			} else {
				onBarcodeData(scanOutList.get(0));
			}
		}

		//最新のスキャンデータをセット
		m_nowReadDataList = scanOutList;

	}

	/**
	 * 音の設定
	 */
	public void setNotificationBuzzer(boolean flg) {
		m_enableBuzzer = flg;
	}

	/**
	 * 音の設定取得
	 */
	public boolean getNotificationBuzzer(){
		return m_enableBuzzer;
	}

	/**
	 * バイブの設定
	 */
	public void setNotificationVibrator(boolean flg){
		m_enableVibration = flg;
	}

	/**
	 * バイブの設定取得
	 */
	public boolean getNotificationVibrator(){
		return m_enableVibration;
	}

	/**
	 * コレクション成功時ブザーの設定
	 */
	public void setNotificationCollectionUpdatedBuzzer(boolean flg){
		m_enableCollectionUpdatedBuzzer = flg;
	}

	/**
	 * コレクション成功時ブザーの設定取得
	 */
	public boolean getNotificationCollectionUpdatedBuzzer(){
		return m_enableCollectionUpdatedBuzzer;
	}

	/**
	 * コレクション成功時バイブの設定
	 */
	public void setNotificationCollectionUpdatedVibrator(boolean flg){
		m_enableCollectionUpdatedVibration = flg;
	}

	/**
	 * コレクション成功時バイブの設定取得
	 */
	public boolean getNotificationCollectionUpdatedVibrator(){
		return m_enableCollectionUpdatedVibration;
	}

	/**
	 * センターモードの設定
	 */
	public void setCenterMode(boolean isCenter){
		m_isCenterMode = isCenter;
	}

	/**
	 * センターモードの設定取得
	 */
	public boolean getCenterMode(){
		return m_isCenterMode;
	}

	/**
	 * スキャンパラメータを設定
	 */
	public void setParam(String param, String value){
		// Parameters sent before the reader is opened are silently dropped.
		if (mBarcodeReader == null) {
			return;
		}
		try {
			mBarcodeReader.setParameter(param, value);
		} catch (ScannerException e) {
			e.printStackTrace();
		}//try-catch
	}

	/** onBarcodeData
	 * バーコードデータ受信時のコールバック。
	 * リスナーにも通知する
	 * @param data バーコードデータ
	 */
	public void onBarcodeData(Pair<String, byte[]> data) {
		if (m_listener != null) {
			m_listener.onData(data);
		}//if
	}

	/** onBarcodeCollection
	 * バーコードコレクション時のコールバック。処理なし。
	 */
	public void onBarcodeCollection(ArrayList<Pair<String, byte[]>> data) {
    }//func

	//シングルスキャン timeout:タイムアウト in(int)
	/** startScanBarcode
	 * バーコードをスキャンし、読み取ったデータを返す。
     * @param timeout タイムアウト
     * @param singleScanFlag 単発のスキャンモードに切り換え。
     */
	public ArrayList<Pair<String, byte[]>> startScanBarcode(int timeout, boolean singleScanFlag) {
		// 単発のスキャンモードをセット
		m_singleScanFlag = singleScanFlag;

		// スキャンの状態初期化
		m_nowReadDataList = null;

		//スキャンコレクションフラグ
		m_collectionUpdated = false;

		// APIオープン
		if (m_isOpened == false) {
			// Opening happens once per connection. Failure returns null before any flag or
			// parameter is touched, so the caller sees the same result as a timeout.
			try {
				ScannerApi.open();
				mBarcodeReader = ScannerApi.getBarcodeReader();
				mBarcodeReader.setBarcodeListener(this);
				m_isOpened = true;
			} catch (ScannerException e) {
				// サービス未接続などで開けない場合は読み取りなし
				e.printStackTrace();
				return null;
			}//try-catch
		}//if

		// Parameters are pushed on every scan, so a setCenterMode change applies to the next scan.
		// Device-side decode sound and vibration are switched off, and successScan gives the
		// feedback instead. A failure here is only printed and scanning still starts.
		try {
			// センタリングモード
			if (m_isCenterMode) {
				//センターモード 有効
				mBarcodeReader.setParameter("402", "2");
			} else {
				// センターモード 無効
				mBarcodeReader.setParameter("402", "0");
			}
			// Disable Android feedback
			mBarcodeReader.setParameter("decode_vibrate", "false");
			mBarcodeReader.setParameter("decode_sound", "false");
			mBarcodeReader.setParameter("136", "99");

		} catch (ScannerException e) {
			e.printStackTrace();
		}//try-catch		

		// Any stop request set before this reset is discarded, so only a stopScanBarcode during
		// the loop ends this scan.
		m_forceScanStop.set(false);

		ArrayList<Pair<String, byte[]>> retVal = null;

        try {

			mBarcodeReader.startScan();
			// スキャン待ち受け

			int waitTime = 0;

			// The timeout and stop checks come before the result check. For example, with timeout
			// 7000 the loop runs at most 140 ticks, and a result posted during the 140th tick is
			// not returned.
			while (true) {  //ループ (更新周期を設定)
				Thread.sleep(INTERVAL_SCAN);
				waitTime += INTERVAL_SCAN;

				// 停止指示あり
				if (timeout <= waitTime) {//タイムアウト時間が来てしまった場合
					break;
				} else if (m_forceScanStop.get()) {//手動停止 true
					break;
				}//if

				// 成功か
				retVal = m_nowReadDataList;
				if (retVal != null) {//読取完了
					break;

				// 一定時間毎、または読み取り後にスキャンを再開する
				} else if (waitTime % 9000 == 0 || m_scanNeedRestart){
					m_scanNeedRestart = false;
					mBarcodeReader.stopScan();
					mBarcodeReader.startScan();
				}//else if
			}//while

			// データを消去(次のスキャン時は必ず消す)
			m_nowReadDataList = null;

			// スキャン停止
			mBarcodeReader.stopScan();
		}catch (ScannerException e) {
			// On either exception the stopScan after the loop is skipped, and whatever retVal held
			// is returned, usually null.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}//try-catch

		return retVal;
	}//func

	/** getScanBarcode
	 * 同じコードを認識する間隔を設定してスキャンする。
     * @param sameInterval 同じコードを認識する間隔 (ms)
     */
	public ArrayList<Pair<String, byte[]>> getScanBarcode(int sameInterval) {
		// The interval is stored for onRead first. Then a non-single 10 s scan runs, which returns
		// the read and, when the trigger flag is off, also notifies the listener.
		m_sameInterval = sameInterval;//スキャン時間
		return startScanBarcode(10000, false);//10秒間スキャンを試す
	}//

	/** stopScanBarcode
	 * スキャンを中断するメソッド。
     */
	public void stopScanBarcode() {
		// The polling loop sees this flag within one 50 ms tick. Repeat history is reset, so the
		// next read is accepted even if it is the same code.
		m_forceScanStop.set(true);
		m_oldScanCodeList.clear();
		m_oldTimeStamp = 0;
		m_sameInterval = -1;

		if (mBarcodeReader != null) {
            try {
                mBarcodeReader.stopScan();
            } catch (ScannerException e) {
                e.printStackTrace();
            }
        }
	}

	/** successScan
	 * 共通でスキャン成功時の処理を記述。
     */
	private void successScan() {
		// Buzzer tone for 100 and vibration for 120; each follows its own enable flag.
		if (m_enableBuzzer) {
			m_sound.playBuzzer(ToneGenerator.TONE_PROP_ACK, 100);
		}
		if (m_enableVibration) {
			m_vibrate.startVibration(120);
		}
	}//func

	/**
	 * Aimから独自の種別値に変換。
	 */
	public static String convertAimToBarcodeType(int aim, String barcode) {
		// The first four matches also need an exact text length and otherwise fall through, e.g.
		// symbology 11 with a 12-character code returns "-1". Unlisted symbologies also return
		// "-1".
		if (aim == 11 && barcode.length() == 13) return "1";
		else if (aim == 10 && barcode.length() == 8) return "2";
		else if (aim == 9 && barcode.length() == 8) return "3";
		else if (aim == 8 && barcode.length() == 12) return "4";
		else if (aim == 45) return "5";
        else if (aim == 34) return "6";
		else if (aim == 6) return "9";
		else if (aim == 25) return "10";
		else if (aim == 3) return "11";
		else if (aim == 7) return "12";
		else if (aim == 1) return "13";
		else if (aim == 2) return "14";
		else if (aim == 14) return "16";
		else if (aim == 28) return "17";
		else if (aim == 48) return "18";
		else if (aim == 183) return "22";
		else if (aim == 37) return "24";
		else if (aim == 17) return "25";
		else if (aim == 27) return "26";
		return "-1"; // 該当なし
	}

	private void setDefaultScanCode(boolean forceSet) {
    }

	private void setDefaultTrigger(boolean forceSet) {
    }//func

	private void setDefaultUserFeedback(boolean forceSet) {
    }

}//class
