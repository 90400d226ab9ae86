/*
 * Runs an Android bound service that exposes device functions to external clients over an
 * ExternalServiceStub. onBind creates the HardwareController, attaches a listener that turns
 * scanner callbacks into ReadBarcode and ReadBarcodeCollection events, and returns the stub as the
 * binder. Once a client handshakes, onHandshaking fills the stub's function store with function
 * objects and with this service, so its @Invocable methods can be called remotely. Those methods
 * mostly forward to the shared m_controller, and onUnbind disposes both the stub and the
 * controller.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Pair;

import java.util.ArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.OnHandshakingListener;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.functions.PowerControlFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.NetworkFunction;
import jp.co.galmemex.biz.util.poweruptool.functions.android.PowerFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VersionInfoFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.WifiFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PowerUp功能用サービス本体
 */
public class MainService extends Service implements OnHandshakingListener
{
    /*
     インスタンス変数
      */
    private ExternalServiceStub mStub;
    public HardwareController m_controller;

    @Override
    public IBinder onBind(Intent intent)
    {
        // The controller must exist before setHardListener, which registers the listener on it.
        m_controller = new HardwareController(this);

        // The listener reads mStub only when a callback fires, so building the stub after this
        // call still lets events be posted.
        setHardListener();

        ExternalServiceStub.Builder builder = new ExternalServiceStub.Builder(this);

        // Registering this service as the handshake listener is what triggers onHandshaking, which
        // publishes the callable functions.
        builder.setServiceName(MainService.class.getName()).setOnHandshakingListener(this);

        mStub = builder.build();

        return mStub;
    }

    @Override
    public void onHandshaking()
    {
        /**
         *
         * 公開する関数
         */
        mStub.getFunctionStore()
                .add(new VersionInfoFunctions(this))
                .add(new WifiFunctions(this))
                .add(new SoundFunctions(this))
                .add(new VibrateFunctions(this))
                .add(new PowerFunctions(this))
                .add(new NetworkFunction(this));

        //Power制御系とこのサービス自身のファンクションを公開する
        mStub.getFunctionStore()
                .add(new PowerControlFunctions())
                .add(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        //サービスの終了時にはインスタンスを解放する

        if(mStub != null)
        {
            // Each reference is nulled after dispose so that a repeated unbind skips the already
            // released instance.
            mStub.dispose();
            mStub = null;
        }
        if (m_controller != null) {
            m_controller.dispose();
            m_controller = null;
        }

        return false; // <- falseだとonRebindは呼ばれないので注意
    }

    /**
     * Notification Buzzerを変更する
     * param index buz index 範囲不明
     */
    @Invocable
    public void setNotificationBuzzer(int index, boolean sw)
    {
        // This and the following setting methods only forward to m_controller, which onBind
        // creates.
        m_controller.setNotificationBuzzer(index,sw);
    }

    /**
     * Notification Buzzerを取得する
     * param index ビープ音の設定(範囲は不明)ボタンインデックス
     */
    @Invocable
    public boolean getNotificationBuzzer(int index)
    {
        return m_controller.getNotificationBuzzer(index);
    }

    /**
     * 通知バイブレータを変更する
     * param index VIB index 範囲不明
     */
    @Invocable
    public void setNotificationVibrator(int index, boolean sw)
    {
        m_controller.setNotificationVibrator(index,sw);
    }

    /**
     * 通知バイブレータの状態を取得する
     * @param index VIB index 範囲不明
     */
    @Invocable
    public boolean getNotificationVibrator(int index)
    {
        return m_controller.getNotificationVibrator(index);
    }

    /**
     *センターモードを設定する
     */
    @Invocable
    public void setCenterMode(boolean sw)
    {
        m_controller.setCenterMode(sw);
    }
    /**
     *センターモードを取得する
     */
    @Invocable
    public boolean getCenterMode()
    {
        return m_controller.getCenterMode();
    }
    /**
     *パラメータを設定する
     */
    @Invocable
    public void setParam(String param, String value)
    {
        m_controller.setParam(param, value);
    }

    /**
     * UserDefineKeyを設定します
     * param access アクセス種別
     * param keyCode ハード的に定義されているキーコード
     * return 設定成否
     */
    @Invocable
    public boolean setUserDefineKey(int access,int keyCode)
    {
        return m_controller.setUserDefineKey(access,keyCode);
    }
    /**
     * UserDefineKeyを取得します
     * return keyCode
     */
    @Invocable
    public int getUserDefineKey(int access)
    {
        return m_controller.getUserDefineKey(access);
    }

    /**
     * バーコード読み取りを行う（単発)
     * param timeoutSecond 取り込みタイムアウト設定を秒単位で指定
     * return data 取り込みデータ（失敗時はゼロサイズ配列)
     */
    @Invocable
     public JSONArray startScanBarcode(int timeoutSecond)
    {
        // A null result becomes an empty JSON array, and otherwise only the first pair is
        // converted.
        ArrayList<Pair<String, byte[]>> data = m_controller.startScanBarcode(timeoutSecond);
        JSONArray jsonArray = new JSONArray();
        if(data != null)
        {
            JSONObject msg = new JSONObject();
            try
            {
                msg.put("type",data.get(0).first);
                // "data" decodes the bytes with the platform default charset, while "rawdata"
                // keeps the exact bytes as Base64 text with line breaks (DEFAULT flag).
                msg.put("data",new String(data.get(0).second));
                msg.put("rawdata",Base64.encodeToString(data.get(0).second,Base64.DEFAULT));
            }
            catch (JSONException e)
            {
            }
            // Any JSONException is swallowed, so a partly filled object can still be added; one
            // read gives [{"type":…,"data":…,"rawdata":…}].
            jsonArray.put(msg);
        }
        return jsonArray;
    }

    /**
     * バーコード読み取りを行う（連続)
     * param timeoutSecond 取り込みタイムアウト設定を秒単位で指定
     * バーコードデータ読み取りの度にReadBarcodeイベントが生じる
     * タイムアウトした場合はReadBarcodeCollectionイベントが通知される
     */
    @Invocable
    public void startScanBarcodeContinuous(int timeoutSecond)
    {
        m_controller.startScanBarcodeContinuous(timeoutSecond);
    }

    /**
     * バーコード読み取りを停止させる
     * 停止後、連続読み込みを使用しているのであれば、ReadBarcodeCollectionは通知されない
     */
    @Invocable
    public void stopScanBarcode()
    {
        m_controller.stopScanBarcode();
    }
    /**
     * CallMessageイベントを通知する
     */
    @Invocable
    public void method_postevent(String msg)
    {
        // Wraps the caller's text as {"messagedata": msg}; with org.json, a null msg removes the
        // key, so the event body becomes "{}".
        JSONObject data = new JSONObject();
        try
        {
            data.put("messagedata",msg);
        }
        catch (JSONException e)
        {
        }
        EventInfo ei = new EventInfo("CallMessage",data.toString());
        // Delivery to clients goes through the stub, so this needs a live stub from onBind.
        mStub.postEvent(ei);
    }

    /**
     * Runs once for each item read during continuous scanning and encodes the item the same way
     * startScanBarcode does, but sends it as a ReadBarcode event instead of returning it.
     */
    private void getDataFromHardwareController(Pair<String, byte[]> data)
    {
        String type = data.first;
        byte[] datas = data.second;
        JSONObject msg = new JSONObject();
        try
        {
            msg.put("type",type);
            msg.put("data",new String(datas));
            msg.put("rawdata",Base64.encodeToString(datas,Base64.DEFAULT));
        }
        catch (JSONException e)
        {
        }

        EventInfo ei = new EventInfo("ReadBarcode",msg.toString());
        mStub.postEvent(ei);

    }

    /**
     * Importantフック
     * ハードウェアからきた状態変更を受け止めるリスナーを作成
     */
    public void setHardListener()
    {
        // The anonymous listener bridges controller callbacks into this service: onData forwards
        // each scanned pair, and onCollection reports the end of a continuous scan.
        HardwareController.HardwareControllerListener hwListener = new HardwareController.HardwareControllerListener() {
            @Override
            public void onData(Pair<String, byte[]> data) {
                getDataFromHardwareController(data);
            }

            @Override
            public void onCollection() {
                // ReadBarcodeCollection carries no payload; it only signals the end of a
                // continuous scan.
                EventInfo ei = new EventInfo("ReadBarcodeCollection");
                mStub.postEvent(ei);

            }
        };

        // Registering the listener here means scan results flow back through it into posted
        // events.
        m_controller.setHardwareControllerListener(hwListener);
    }
}
