/*
 * Decides from a stream of PCM chunks whether the user starts speaking or stays silent. The
 * producer queues chunks through setArray, and run consumes them on this thread. The first 1600
 * samples set a silence baseline, their largest value. Then a 3000 ms window, and failing that a
 * 2000 ms window, counts samples above the baseline, reports the outcome to the listener and
 * stops.
 */
package tv.fan.mobile.runnables;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import tv.fan.mobile.interfaces.OnUpdateSilentDetect;

public class SilentDetectRunnable implements Runnable {

    /**
     * Volatile so that exit calls from the reader thread are seen by the polling loop and the main
     * loop.
     */
    private volatile boolean exit = false;
    private OnUpdateSilentDetect mListener;
    private LinkedList<short[]> pcmDataArraylist;

    public SilentDetectRunnable(OnUpdateSilentDetect listener) {
        mListener = listener;
        pcmDataArraylist = new LinkedList<short[]>();
    }

    /**
     * Producer side; LinkedList is not synchronized, so the producer and this thread lock on the
     * list when sharing it.
     */
    public void setArray(short[] array) {
        if (pcmDataArraylist != null)
            synchronized (pcmDataArraylist) {
                pcmDataArraylist.addLast(array);
            }
    }

    /**
     * Polls every 10 ms until a chunk arrives or the detector is told to exit; then it returns null.
     */
    private short[] getArray() {
        boolean receivedDataArray = false;
        short[] dataArray = null;
        if (pcmDataArraylist != null) {
            while (!receivedDataArray && !exit) {
                try {
                    synchronized (pcmDataArraylist) {
                        dataArray = pcmDataArraylist.removeFirst();
                    }
                    receivedDataArray = true;
                } catch (NoSuchElementException nse) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException intrruptEx) {
                        intrruptEx.printStackTrace();
                    }
                }
            }
        }
        return dataArray;
    }

    @Override
    public void run() {
        boolean calculateThresholdForSilent = true;
        boolean userStartedSpeak = false;
        boolean noVoiceExtendedTimer = false;
        boolean noVoiceTimer = false;
        // Largest signed sample of the calibration period; since it starts at -1, any non-negative
        // sample replaces it.
        short baseForSilence = -1;
        int samplesReadForSilenceBase = 0;
        int samplesOverSilenceBaseCounter = 0;
        // Margin added to the baseline; it stays zero, so any sample strictly above the baseline
        // counts.
        short delta = 0;
        long currentTime = 0;

        while (!exit) {
            short[] pcmData = getArray();
            if (pcmData != null) {
                for (int ll = 0; ll < pcmData.length; ll++) {
                    if (calculateThresholdForSilent) {
                        samplesReadForSilenceBase++;

                        if (baseForSilence < pcmData[ll]) {
                            baseForSilence = pcmData[ll];
                        }

                        // At the 16 kHz rate the reader records, 1600 samples span 0.1 s; the 3000
                        // ms window is timed from this point.
                        if (samplesReadForSilenceBase >= 1600) {
                            // threshold calculated;
                            calculateThresholdForSilent = false;
                            noVoiceExtendedTimer = true;
                            currentTime = System.currentTimeMillis();
                        }
                    } else {
                        if (!userStartedSpeak) {
                            if (noVoiceExtendedTimer) {
                                // Time is checked only as samples arrive, so a window closes on
                                // the first sample processed after it expires.
                                if (System.currentTimeMillis() - currentTime <= 3000) {
                                    if (pcmData[ll] > baseForSilence + delta) {
                                        samplesOverSilenceBaseCounter++;
                                    }
                                    // The counter grows by one at a time, so the equality test
                                    // fires exactly once at 800 loud samples; the listener gets
                                    // false with 3000, and the detector stops.
                                    if (samplesOverSilenceBaseCounter == 800) {
                                        mListener.onUpdate(false, 3000);
                                        userStartedSpeak = true;
                                        noVoiceExtendedTimer = false;
                                        // exit does not break the for loop; the rest of the chunk
                                        // is scanned, but with both timers off nothing more
                                        // happens.
                                        exit(true);
                                    }
                                } else {
                                    // Without 800 loud samples in 3000 ms, the listener gets true,
                                    // and a 2000 ms window needing 600 starts with the count
                                    // reset.
                                    mListener.onUpdate(true, 3000);
                                    noVoiceExtendedTimer = false;
                                    noVoiceTimer = true;
                                    samplesOverSilenceBaseCounter = 0;
                                    currentTime = System.currentTimeMillis();
                                }
                            } else if (noVoiceTimer) {
                                if (System.currentTimeMillis() - currentTime <= 2000) {
                                    if (pcmData[ll] > baseForSilence + delta) {
                                        samplesOverSilenceBaseCounter++;
                                    }

                                    if (samplesOverSilenceBaseCounter == 600) {
                                        mListener.onUpdate(false, 2000);
                                        userStartedSpeak = true;
                                        noVoiceTimer = false;
                                        exit(true);
                                    }
                                } else {
                                    // The second window also lapsed, so the detector stops,
                                    // reports true with 2000 and skips the rest of the chunk.
                                    noVoiceTimer = false;
                                    exit(true);
                                    mListener.onUpdate(true, 2000);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-private; called by the reader when recording ends and by run itself after a result.
     */
    void exit(boolean val) {
        exit = val;
    }
}
