package tv.fan.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import stubs.recogniser.Recogniser;
import tv.fan.mobile.R;
import tv.fan.mobile.runnables.SilentDetectRunnable;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.PermissionUtils;
import tv.fan.mobile.utils.ResourceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice search from the search screen's microphone: the recording goes to the stand-in recogniser
 * (stubs/recogniser) over AndroidAsync's socket, and the text it answers runs as a conversation
 * search; a recording in which nobody speaks ends on the silence detector's verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchJobsTest {

    private Phone mPhone;
    private Recogniser mRecogniser;

    @Before
    public void setUp() {
        TestBackend.start();
        mRecogniser = new Recogniser("night harbor");
        // the host's part: the recogniser's address where the app reads it (its server preferences)
        ResourceUtils.getSharedPref("ServerPreference").edit().putString("VoiceSearchUrl", mRecogniser.url()).commit();
        mPhone = new Phone();
        Activity home = mPhone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((NavigationView) home.findViewById(R.id.base_navigation_view)).getMenu().performIdentifierAction(R.id.base_nav_search, 0);
        assertTrue(mPhone.settle() instanceof SearchActivity);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        mRecogniser.stop();
    }

    @Test
    public void spokenQueryRunsAsAConversationSearch() {
        ShadowAudioRecord.setSource(new Microphone(true));
        Activity search = mPhone.top();
        MICSearchActivity mic = startListening(search);

        assertTrue(TestBackend.idleUntil(mic::isFinishing, 20000));
        assertEquals(List.of("{\"Message\":{\"Command\":\"request_begin\",\"Content-Type\":\"audio/raw;codec=pcm;bit=16;rate=16000\",\"Silence\":1}}"),
                mRecogniser.messages);
        assertTrue(mRecogniser.audioBytes >= 16000);

        assertTrue(mPhone.settle() == search);
        assertTrue(SearchJobsTest.searchRequests().toString(),
                SearchJobsTest.last(SearchJobsTest.searchRequests()).contains("/search/conversation?query=night%20harbor "));
        List<String> texts = Phone.texts(search);
        assertTrue(texts.toString(), texts.containsAll(List.of("\"night harbor\"", "Here is what I found for night harbor", "Night Harbor")));
    }

    @Test
    public void silenceEndsTheVoiceSearch() {
        ShadowAudioRecord.setSource(new Microphone(false));
        int sent = SearchJobsTest.searchRequests().size();
        MICSearchActivity mic = startListening(mPhone.top());

        // nobody speaks: 3 s, then 2 s more, and the detector ends it
        String sorry = mic.getString(R.string.voice_search_error);
        assertTrue(TestBackend.idleUntil(() -> Phone.texts(mic).contains(sorry), 15000));
        // it was connected all along: the header went out, and no audio (quiet is not sent)
        assertEquals(1, mRecogniser.messages.size());
        assertEquals(0, mRecogniser.audioBytes);
        assertEquals(sent, SearchJobsTest.searchRequests().size());
    }

    /** Leaving the microphone screen while it listens also ends the silence detector's thread. */
    @Test
    public void leavingWhileListeningEndsTheSilenceDetector() {
        ShadowAudioRecord.setSource(new Microphone(false));
        MICSearchActivity mic = startListening(mPhone.top());
        assertTrue(TestBackend.idleUntil(() -> mRecogniser.messages.size() == 1, 5000));
        assertTrue(detectorRunning());

        mPhone.back();
        assertTrue(mic.isDestroyed());
        assertTrue(TestBackend.idleUntil(() -> !detectorRunning(), 3000));
    }

    private static boolean detectorRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SilentDetectRunnable.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the microphone and allows recording when asked. */
    private MICSearchActivity startListening(Activity search) {
        search.findViewById(R.id.voice_search_button).performClick();
        Activity mic = mPhone.settle();
        assertTrue(mic instanceof MICSearchActivity);
        ShadowActivity.PermissionsRequest asked = shadowOf(mic).getLastRequestedPermission();
        assertEquals(PermissionUtils.PERMISSION_REQUEST_RECORD_AUDIO, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        return (MICSearchActivity) mic;
    }

    /**
     * The phone's microphone, in real time at 16 kHz: a quarter second of quiet, then a 440 Hz voice
     * when someone speaks, else quiet.
     */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final boolean mSpeaks;
        private long mSamples;

        Microphone(boolean speaks) {
            mSpeaks = speaks;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, mSamples++) {
                buffer[offset + i] = mSpeaks && mSamples >= 4000 ? (short) (6000 * Math.sin(mSamples * 2 * Math.PI * 440 / 16000)) : 0;
            }
            try {
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }
}
