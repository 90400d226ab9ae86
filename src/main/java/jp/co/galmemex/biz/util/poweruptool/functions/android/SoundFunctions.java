/*
 * Sounds tones through one ToneGenerator, made at construction on the notification stream at full
 * volume. MainServiceTest reaches playBuzzer by calling it by name with string arguments.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * 音を鳴らす関数群
 */
public class SoundFunctions
{
    private final ToneGenerator m_tone;

    public SoundFunctions(Context context)
    {
        m_tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    /**
     * ブザーを鳴らす
     * param toneType ToneGeneratorのトーン種別 (例: TONE_PROP_ACK)
     * param durationMs 鳴らす時間 (ms)
     */
    @Invocable
    public void playBuzzer(int toneType, int durationMs)
    {
        // Returns at once, and the generator stops the tone after durationMs milliseconds.
        m_tone.startTone(toneType, durationMs);
    }
}
