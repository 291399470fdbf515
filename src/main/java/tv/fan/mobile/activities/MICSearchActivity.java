/*
 * Two threads of work start together in startVoiceSearch: the sender runnable begins reading the
 * recorder at once, while the WebSocket connects asynchronously and is handed to the runnable only
 * after its string callback is registered. Replies arrive on the socket thread and are moved to
 * the UI thread before any view or result is touched. Success, connect failure, blank text and the
 * silence verdict all end in stopVoiceSearch, which the recorder, runnable and socket share as
 * their single teardown. onDestroy calls it too, so the microphone is released however the screen
 * closes.
 */
package tv.fan.mobile.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.interfaces.AmplitudeCalculationCallback;
import tv.fan.mobile.interfaces.OnUpdateSilentDetect;
import tv.fan.mobile.models.asr.RAsrResponse;
import tv.fan.mobile.models.asr.SAsrResponse;
import tv.fan.mobile.runnables.AudioReaderAndThreeWaySenderRunnable;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.PermissionUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.views.SineWaveSurfaceView;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Voice search: records 16 kHz mono PCM, streams it over the speech recogniser's WebSocket through
 * AudioReaderAndThreeWaySenderRunnable, draws the voice level, and returns the recognised text to
 * the caller as "recognized_text". The sender runnable also feeds each chunk to a SilentDetectRunnable,
 * whose verdict ends a search in which nobody speaks.
 */
public class MICSearchActivity extends BaseActivity implements AmplitudeCalculationCallback, OnUpdateSilentDetect {

    public static final String TAG = MICSearchActivity.class.getSimpleName();

    /**
     * The same rate feeds both getMinBufferSize and the AudioRecord constructor, so the buffer
     * size always matches the recording format.
     */
    private static final int SAMPLE_RATE = 16000;

    private SineWaveSurfaceView mSineWaveView;
    private TypefacedTextView mVoiceStatus;
    private AudioRecord mRecorder;
    private AudioReaderAndThreeWaySenderRunnable mAudioSender;
    /**
     * Stays null until the connect callback succeeds, so a stopVoiceSearch before that closes no
     * socket.
     */
    private WebSocket mSocket;
    /**
     * Set by the sender runnable when the first audio goes out; the analytics times count from it.
     */
    private long mServerCommunicationStartTime = 0;
    /**
     * Stamped when a Command message arrives; while it is zero, onTextRecognized reports an empty
     * silence time.
     */
    private long mSilenceDetectionTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic_search);
        setNavigationIndicator(false);

        mSineWaveView = (SineWaveSurfaceView) findViewById(R.id.sine_wave_view);
        mVoiceStatus = (TypefacedTextView) findViewById(R.id.voice_search_status);

        // Without the permission, recording starts only later, from onRequestPermissionsResult,
        // and only if it is granted.
        if (PermissionUtils.hasPermissionToRecordAudio(this)) {
            startVoiceSearch();
        } else {
            PermissionUtils.requestPermissionDialogToRecordAudio(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_RECORD_AUDIO) {
            // An empty grantResults array, as from a cancelled request, is handled the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startVoiceSearch();
            } else {
                PermissionUtils.showPermissionDeniedForAudioRecord(mSineWaveView, this);
            }
        }
    }

    /**
     * Starts recording at once; audio read before the socket is open is buffered by the runnable
     * and sent after the request_begin header.
     */
    private void startVoiceSearch() {
        // The smallest buffer the platform accepts for 16 kHz mono 16-bit PCM is used as the
        // recorder's internal buffer.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        mRecorder.startRecording();
        mAudioSender = new AudioReaderAndThreeWaySenderRunnable(this, mRecorder);
        // The recording flag is set before the thread starts, and recording has already begun, so
        // the runnable's first read finds a live recorder.
        mAudioSender.setRecording(true);
        new Thread(mAudioSender).start();

        // The URL stored under "VoiceSearchUrl" is used when present, with Urls.VOICE_SEARCH_URL
        // as the fallback.
        String voiceSearchUrl = SharedPrefUtils.getServerString("VoiceSearchUrl", Urls.VOICE_SEARCH_URL);
        AsyncHttpClient.getDefaultInstance().websocket(voiceSearchUrl, null,
                new AsyncHttpClient.WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(Exception ex, WebSocket webSocket) {
                        // onVoiceSearchFailed changes views, so it is posted to the UI thread; the
                        // early return leaves mSocket null and the runnable never gets a socket.
                        if (ex != null) {
                            ex.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVoiceSearchFailed();
                                }
                            });
                            return;
                        }
                        mSocket = webSocket;
                        webSocket.setStringCallback(new WebSocket.StringCallback() {
                            @Override
                            public void onStringAvailable(String message) {
                                onServerMessage(message);
                            }
                        });
                        mAudioSender.setmSocket(webSocket);
                    }
                });
    }

    /**
     * Runs on the socket thread. A Recognition message carries the final text; a Command message
     * means the recogniser detected the end of speech, so recording stops.
     */
    private void onServerMessage(String message) {
        LogUtils.d(TAG, "Voice search message : " + message);
        // A message is tried first as a recognition reply and then as a command; a message
        // matching neither shape is logged and otherwise ignored.
        RAsrResponse recognitionResponse = mGson.fromJson(message, RAsrResponse.class);
        if (recognitionResponse != null && recognitionResponse.message != null
                && recognitionResponse.message.recognition != null) {
            final String text = recognitionResponse.message.recognition.text;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTextRecognized(text);
                }
            });
            return;
        }
        SAsrResponse commandResponse = mGson.fromJson(message, SAsrResponse.class);
        if (commandResponse != null && commandResponse.message != null
                && commandResponse.message.command != null) {
            mSilenceDetectionTime = System.currentTimeMillis();
            // Only recording stops here; the socket stays open so the final Recognition message
            // can still arrive.
            mAudioSender.setRecording(false);
        }
    }

    private void onTextRecognized(String text) {
        // Teardown runs before the blank-text check, so the recorder and socket are released on
        // both outcomes.
        stopVoiceSearch();
        if (text == null || text.trim().length() == 0) {
            onVoiceSearchFailed();
            return;
        }
        long now = System.currentTimeMillis();
        String silenceTime = "";
        // Example: first audio sent at 1000 ms, command at 3500 ms and recognition at 4200 ms give
        // a silence time of "2500" and a recognition time of "3200".
        if (mSilenceDetectionTime > 0 && mServerCommunicationStartTime > 0) {
            silenceTime = String.valueOf(mSilenceDetectionTime - mServerCommunicationStartTime);
        }
        String recognitionTime = "";
        if (mServerCommunicationStartTime > 0) {
            recognitionTime = String.valueOf(now - mServerCommunicationStartTime);
        }
        MixPanel.getsInstance().trackVeveoSearchEventWithSilenceDetection("Search Query", "Voice Search",
                "Search", text, silenceTime, recognitionTime);

        Intent data = new Intent();
        data.putExtra("recognized_text", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onVoiceSearchFailed() {
        stopVoiceSearch();
        mSineWaveView.setData(0);
        mVoiceStatus.setText(R.string.voice_search_error);
    }

    private void stopVoiceSearch() {
        // Every step is null-checked, and the recorder and socket are nulled once released, so a
        // repeated call, such as onTextRecognized followed by onDestroy, skips what is already
        // done.
        if (mAudioSender != null) {
            mAudioSender.setRecording(false);
        }
        if (mRecorder != null) {
            try {
                // AudioRecord.stop throws IllegalStateException on an uninitialised recorder;
                // catching it lets release still run.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**
     * Called from AmplitudeCalculationRunnable threads with the smoothed voice level.
     */
    @Override
    public void onAmplitudeCalculated(final double dBAmplitudeVal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSineWaveView.setData(dBAmplitudeVal);
            }
        });
    }

    /**
     * From SilentDetectRunnable's thread: no speech in its 3 s window nor in the 2 s after it ends
     * the voice search; speech, or the first window passing, needs nothing here.
     */
    @Override
    public void onUpdate(boolean isSilent, int windowMillis) {
        // Only the 2000 ms report ends the search; the isFinishing check keeps the error status
        // from appearing once the screen is already closing, for example after a result was
        // returned.
        if (isSilent && windowMillis == 2000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onVoiceSearchFailed();
                    }
                }
            });
        }
    }

    public void setServerCommunicationStartTime(long serverCommunicationStartTime) {
        mServerCommunicationStartTime = serverCommunicationStartTime;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A voice session cannot resume, so the screen closes once it is hidden.
        if (!isChangingConfigurations()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown comes before super.onDestroy, so the microphone and socket are released on
        // every exit, including the finish from onStop.
        stopVoiceSearch();
        super.onDestroy();
    }
}
