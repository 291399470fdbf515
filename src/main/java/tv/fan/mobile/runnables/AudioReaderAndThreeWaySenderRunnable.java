/*
 * Reads 16 kHz mono 16-bit PCM from a recorder in a loop, hands each chunk to an amplitude thread
 * and a silence-detector thread, drops leading near-silent samples, and sends little-endian bytes
 * over a WebSocket. Until a socket is set, bytes are buffered; the first send is a JSON begin
 * request followed by the whole buffer. setRecording(true) must be called before run, and a failed
 * read stops and releases the recorder.
 */
package tv.fan.mobile.runnables;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.koushikdutta.async.http.WebSocket;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

import tv.fan.mobile.activities.MICSearchActivity;
import tv.fan.mobile.utils.LogUtils;

public class AudioReaderAndThreeWaySenderRunnable implements Runnable {

    public static final String TAG = AudioReaderAndThreeWaySenderRunnable.class.getSimpleName();

    private AudioRecord recorder = null;
    private WebSocket mSocket = null;
    private boolean isRecording = false;
    private byte[] bufferData;
    /**
     * Becomes true once a sample outside [-64, 63] is seen; after that, chunks are sent
     * unfiltered.
     */
    boolean stopFilteringIntialRecordedData = false;

    private Context context;
    private int minBufferSize;

    public AudioReaderAndThreeWaySenderRunnable(Context context, AudioRecord recorder) {
        this.context = context;
        this.recorder = recorder;
    }

    @Override
    public void run() {
        performReadAndSend();
    }

    private void performReadAndSend() {
        minBufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] rawShortData;
        // getMinBufferSize returns a size in bytes and each 16-bit sample takes two, so the array
        // holds half as many shorts.
        rawShortData = new short[minBufferSize / 2];
        int shortReads = 0;
        boolean isServerComStarted = false;
        // The context must be a MICSearchActivity, since it serves as silence listener, amplitude
        // callback and receiver of the start time.
        SilentDetectRunnable silentDetectRunnable = new SilentDetectRunnable((MICSearchActivity) context);
        new Thread(silentDetectRunnable).start();
        while (isRecording) {
            shortReads = recorder.read(rawShortData, 0, minBufferSize / 2);
            LogUtils.d(TAG, "short reads from recorder buffer :  :  " + shortReads);
            // A zero or negative count, which AudioRecord uses for errors, ends recording in the
            // else branch.
            if ((shortReads > 0)
                    && (shortReads <= minBufferSize / 2)) {
                byte[] byteData = null;
                // The amplitude and silence threads get their own copy, since rawShortData is
                // zeroed by short2byte or overwritten by the next read while they run.
                short[] dataForAmplitude = Arrays.copyOf(rawShortData, shortReads);
                new Thread(new AmplitudeCalculationRunnable((MICSearchActivity) context, dataForAmplitude)).start();
                silentDetectRunnable.setArray(dataForAmplitude);
                if (stopFilteringIntialRecordedData) {
                    byteData = short2byte(rawShortData, shortReads);
                } else {
                    LogUtils.d(TAG, "Initial Data Filtered");
                    short[] filteredRawShortData = filterInitialVoiceData(
                            rawShortData, shortReads);
                    byteData = short2byte(filteredRawShortData, filteredRawShortData.length);
                }

                if (mSocket != null) {
                    if (!isServerComStarted) {
                        // The begin request announces the format the recorder produces and must go
                        // before any audio bytes.
                        String dataHeaderInfoString = "{\"Message\":{\"Command\":\"request_begin\",\"Content-Type\":\"audio/raw;codec=pcm;bit=16;rate=16000\",\"Silence\":1}}";
                        mSocket.send(dataHeaderInfoString);
                        // Everything buffered before the socket arrived is sent in one frame
                        // together with the current chunk; addAll treats a null buffer as empty.
                        bufferData = ArrayUtils.addAll(bufferData, byteData);
                        mSocket.send(bufferData);
                        isServerComStarted = true;
                        ((MICSearchActivity) context).setServerCommunicationStartTime(System.currentTimeMillis());
                        LogUtils.d(TAG, "Sending data to Veveo Mediation Layer, Data size :  "
                                + bufferData.length + "  bytes");
                    } else {
                        mSocket.send(byteData);
                        LogUtils.d(TAG, "Sending data to Veveo Mediation Layer, Data size :  "
                                + byteData.length + "  bytes");
                    }
                } else {
                    LogUtils.d(TAG, "Data added to buffer");
                    bufferData = ArrayUtils.addAll(bufferData, byteData);
                }
            } else {
                // Ends the loop after this pass; stop is attempted only while the recorder is
                // still recording, and release runs either way.
                isRecording = false;
                if (recorder != null) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        try {
                            recorder.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    recorder.release();
                    recorder = null;
                }
            }
        }
        // Lets the detector thread leave its polling wait and its loop.
        silentDetectRunnable.exit(true);
    }

    /**
     * Drops the samples before the first one outside [-64, 63]; e.g. [10, -20, 100, 5] yields
     * [100, 5] and turns filtering off. A chunk with no such sample yields an empty array, so
     * nothing is sent for it.
     */
    private short[] filterInitialVoiceData(short[] rawShortVoiceData, int shortReads) {
        int startVoicedDataFromHere = -1;
        for (int i = 0; i < shortReads; i++) {
            if (rawShortVoiceData[i] > 63 || rawShortVoiceData[i] < -64) {
                startVoicedDataFromHere = i;
                stopFilteringIntialRecordedData = true;
                break;
            }
        }
        if (startVoicedDataFromHere != -1) {
            return Arrays.copyOfRange(rawShortVoiceData, startVoicedDataFromHere, shortReads);
        } else {
            return new short[0];
        }

    }

    /**
     * Writes each sample little-endian, low byte first, so 0x1234 becomes 0x34, 0x12; it also
     * zeroes the source samples it converts.
     */
    private byte[] short2byte(short[] sData, int size) {
        final int BUFFER_SIZE = size * 2;

        final byte[] bytes = new byte[BUFFER_SIZE];
        for (int i = 0; i < size; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;
    }

    /**
     * Setting false stops the loop after the current read; it must be true before run, or no data
     * is read.
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }


    public void setmSocket(WebSocket mSocket) {
        this.mSocket = mSocket;
    }
}
