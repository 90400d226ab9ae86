/*
 * Vibrates the device through the Vibrator system service, which is looked up once from the
 * Context at construction. startVibration passes its length straight through.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.os.Vibrator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * 振動させる関数群
 */
public class VibrateFunctions
{
    private final Vibrator m_vibrator;

    public VibrateFunctions(Context context)
    {
        m_vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 指定した時間だけ振動させる
     * param milliseconds 振動時間 (ms)
     */
    @Invocable
    public void startVibration(int milliseconds)
    {
        // Under Robolectric the shadow vibrator records this length, and
        // ServiceSession.lastVibration reads it back.
        m_vibrator.vibrate(milliseconds);
    }
}
