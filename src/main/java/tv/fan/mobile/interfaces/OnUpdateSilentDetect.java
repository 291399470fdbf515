/*
 * Callback that passes a silent-mode flag together with an int version code.
 */
package tv.fan.mobile.interfaces;

public interface OnUpdateSilentDetect {

    void onUpdate(boolean isUpdateSilentMode, int versionCode);
}
