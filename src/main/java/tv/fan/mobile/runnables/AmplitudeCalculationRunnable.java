/*
 * Estimates a loudness level from one chunk of 16-bit samples by averaging the mid-points of
 * positive half-waves. The level is 0 for a chunk with no qualifying half-wave and otherwise 0.25
 * to 1.0. It is then smoothed with a five-value moving average shared by all instances and passed
 * to the callback.
 */
package tv.fan.mobile.runnables;

import tv.fan.mobile.interfaces.AmplitudeCalculationCallback;

/**
 * Amplitude calculation runnable
 */
public class AmplitudeCalculationRunnable implements Runnable {
    private short[] mSampleData;
    private int mSampleSize;

    private AmplitudeCalculationCallback mContext;

    public AmplitudeCalculationRunnable(AmplitudeCalculationCallback context, short[] sampleData) {
        mSampleData = sampleData;
        mSampleSize = sampleData.length;
        mContext = context;
    }

    private final static int AMP_SCALE_DOWN_FACTOR = 1000;
    private static final int SMOOTHING_HISTORY_SIZE = 5;
    /**
     * The ring buffer, its pointer and the running sum are static, so the average spans chunks
     * from every instance.
     */
    private static double[] smoothingHistory = new double[SMOOTHING_HISTORY_SIZE];
    private static int smoothingHistoryPtr = -1;
    private static double smoothingAmpSum = 0;

    @Override
    public void run() {
        double avgAmpMeasurement = 0.0, scaledAmp = 0.0;
        int numAmpMeasurements = 0;

        if (mSampleData != null) {
            // Index where the current run of positive samples began, or -1 when none is open; zero
            // samples neither open nor close a run.
            int pointAboveZero = -1;
            for (int i = 0; i < mSampleSize; i++) {
                short val = mSampleData[i];
                if (val > 0) {
                    if (pointAboveZero < 0) {
                        pointAboveZero = i;
                    }
                } else if (val < 0) {
                    if (pointAboveZero >= 0) {
                        // Only runs longer than three samples count; e.g. a run opening at 2 and
                        // closed by a negative at 8 gives 8 - 2 = 6 and samples index (8 + 2) / 2
                        // = 5.
                        if (i - pointAboveZero > 3) {
                            avgAmpMeasurement += (double) mSampleData[(i + pointAboveZero) / 2];
                            numAmpMeasurements++;
                        }
                        pointAboveZero = -1;
                    }
                }
            }
        }

        if (numAmpMeasurements > 0) {
            // E.g. an average peak of 600 gives 0.6, an average above 1000 caps at 1.0, and 100
            // gives 0.1, which is raised to 0.25 below; with no measurements 0.0 is passed on.
            scaledAmp = avgAmpMeasurement / (double) numAmpMeasurements / AMP_SCALE_DOWN_FACTOR; // scale down value to under one
            if (scaledAmp > 1.0) {
                scaledAmp = 1.0;
            }

            // clamp to a minimum level of 0.25
            if (scaledAmp < 0.25) {
                scaledAmp = 0.25;
            }
        }

        double smoothScaledAmp = getSmoothScaledAmp(scaledAmp);

        mContext.onAmplitudeCalculated(smoothScaledAmp);
    }

    private double getSmoothScaledAmp(double newAmpMeasurement) {
        smoothingHistoryPtr++;
        smoothingHistoryPtr %= SMOOTHING_HISTORY_SIZE;
        // Removes the value being overwritten from the running sum before adding the new one; the
        // divisor is always five, so a first call with 0.5 returns 0.1 while the empty slots still
        // hold zero.
        smoothingAmpSum -= smoothingHistory[smoothingHistoryPtr];
        smoothingHistory[smoothingHistoryPtr] = newAmpMeasurement;
        smoothingAmpSum += newAmpMeasurement;
        return smoothingAmpSum / (double) SMOOTHING_HISTORY_SIZE;
    }
}
