package tv.fan.mobile.views;

import android.content.Context;
import android.content.Intent;

/**
 * Share menu action: appcompat's share provider (chooser of share targets, most used first), with
 * a selection listener that receives this class as the source.
 */
public class ShareActionProvider extends android.support.v7.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    /**
     * Wraps the listener so it receives this subclass, not the appcompat type, as the source. The
     * listener must be non-null, since it is called without a check.
     */
    public void setOnShareTargetSelectedListener(final OnShareTargetSelectedListener listener) {
        super.setOnShareTargetSelectedListener(
                new android.support.v7.widget.ShareActionProvider.OnShareTargetSelectedListener() {
                    @Override
                    public boolean onShareTargetSelected(
                            android.support.v7.widget.ShareActionProvider source, Intent intent) {
                        // The listener's return value goes back to appcompat unchanged.
                        return listener.onShareTargetSelected(ShareActionProvider.this, intent);
                    }
                });
    }

    public interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }
}
