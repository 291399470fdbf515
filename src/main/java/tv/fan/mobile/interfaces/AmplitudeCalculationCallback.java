/*
 * Callback interface that delivers one computed amplitude value, as a double, to implementers.
 */
package tv.fan.mobile.interfaces;

public interface AmplitudeCalculationCallback {
    void onAmplitudeCalculated(double dBAmplitudeVal);
}
