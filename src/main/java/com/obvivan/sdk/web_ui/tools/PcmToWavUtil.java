/*
 * Turns a raw PCM file into a WAV file: it writes a 44-byte header, then copies the PCM bytes
 * after it unchanged. The format fields are fixed at construction from AudioFormat constants.
 * pcmToWav measures the input size before copying, because the header records the lengths ahead of
 * the data.
 */
package com.obvivan.sdk.web_ui.tools;

import android.media.AudioFormat;

import com.obvivan.framework.updateplugin.utils.ToolsUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * pcm 文件加上 wav 文件头，转成 wav 文件
 */
public class PcmToWavUtil {

    public interface OnPcmToWavFinishListener {
        void onPcmToWavFinish(boolean success);
    }

    private final int mSampleRate;
    private final int mChannels;
    private final int mBitsPerSample;

    /**
     * @param sampleRate    采样率，如 16000
     * @param channelConfig AudioFormat.CHANNEL_IN_MONO 或 CHANNEL_IN_STEREO
     * @param audioFormat   AudioFormat.ENCODING_PCM_16BIT 或 ENCODING_PCM_8BIT
     */
    public PcmToWavUtil(int sampleRate, int channelConfig, int audioFormat) {
        mSampleRate = sampleRate;
        // Any value other than CHANNEL_IN_MONO counts as two channels.
        mChannels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // Any value other than ENCODING_PCM_8BIT counts as 16-bit.
        mBitsPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    /**
     * 在当前线程转换，结束后回调是否成功
     */
    public void pcmToWav(String inFilename, String outFilename, OnPcmToWavFinishListener listener) {
        boolean success = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The channel size gives the byte count up front, so the header can be written before
            // the copy starts.
            long audioLength = in.getChannel().size();
            out.write(wavHeader(audioLength));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Reached only after every write has finished; any IOException leaves success false.
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whether or not the copy worked, and before the
            // listener is told the result.
            ToolsUtils.closeStream(in);
            ToolsUtils.closeStream(out);
        }
        if (listener != null) {
            listener.onPcmToWavFinish(success);
        }
    }

    /**
     * 44 字节的 RIFF/WAVE 文件头（PCM）
     */
    private byte[] wavHeader(long audioLength) {
        // The RIFF size counts everything after its own first 8 bytes: the remaining 36 header
        // bytes plus the audio.
        long dataLength = audioLength + 36;
        // Example: 16000 Hz mono 16-bit gives blockAlign 1 * 16 / 8 = 2 bytes per frame and
        // byteRate 16000 * 2 = 32000 bytes per second.
        int blockAlign = mChannels * mBitsPerSample / 8;
        long byteRate = (long) mSampleRate * blockAlign;
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        putInt(header, 4, dataLength);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        putInt(header, 16, 16);          // fmt 块长度
        putShort(header, 20, 1);         // PCM
        putShort(header, 22, mChannels);
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, blockAlign);
        putShort(header, 34, mBitsPerSample);
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        putInt(header, 40, audioLength);
        return header;
    }

    /**
     * Writes the low 32 bits little-endian, the byte order WAV uses; any higher bits are dropped.
     */
    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    /**
     * Writes the low 16 bits little-endian.
     */
    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
