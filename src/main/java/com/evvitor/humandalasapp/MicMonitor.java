/*
 * Shares one AudioRecord among all callers through static fields. start opens the microphone at
 * 44100 Hz, 16-bit mono; getAmplitude takes whatever samples are ready without waiting and returns
 * the loudest; stop releases it.
 */
package com.evvitor.humandalasapp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone loudness for micBlow: records 16-bit mono PCM from the microphone and reports the
 * peak of the samples read since the last call, on the scale of MediaRecorder.getMaxAmplitude.
 */
public final class MicMonitor
{
    private static final int SAMPLE_RATE = 44100;

    private static AudioRecord recorder;
    private static short[] buffer;

    private MicMonitor()
    {
    }

    /** Opens the microphone and starts recording; does nothing while already recording. */
    public static void start()
    {
        if (recorder != null) return;
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // getMinBufferSize counts bytes and each sample takes two, so the short array holds half
        // as many entries.
        buffer = new short[size / 2];
        recorder.startRecording();
    }

    /** Stops recording and frees the microphone. */
    public static void stop()
    {
        if (recorder == null) return;
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    /** The peak absolute sample (0 to 32767) among those delivered since the last call; 0 when not recording. */
    public static int getAmplitude()
    {
        if (recorder == null) return 0;
        // Non-blocking, so read may return 0 or a negative error code; either way the loop below
        // runs no times and the peak stays 0.
        int read = recorder.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        int peak = 0;
        for (int i = 0; i < read; i++)
        {
            peak = Math.max(peak, Math.abs(buffer[i]));
        }
        // Math.abs of -32768, promoted to int, is 32768, which this clamps to 32767.
        return Math.min(peak, Short.MAX_VALUE);
    }
}
