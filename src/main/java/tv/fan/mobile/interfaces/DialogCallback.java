/*
 * Base class with empty onOk and onCancel hooks, so subclasses override only the ones they use.
 */
package tv.fan.mobile.interfaces;

public class DialogCallback {

    public void onOk() {

    }

    public void onCancel() {

    }

}
