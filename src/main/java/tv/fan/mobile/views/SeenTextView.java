/*
 * A TextView that switches between a seen look, an unseen look and a create-list look by setting
 * its text, color and left icon together.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.fan.mobile.R;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.utils.ResourceUtils;

public class SeenTextView extends TextView {
    public SeenTextView(Context context) {
        super(context);
    }

    public SeenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeenTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only this constructor loads the bold font from assets; the one- and two-argument
        // constructors keep the default typeface.
        Typeface typeFaceLight = Typeface.createFromAsset(context.getAssets(), "fonts/" + TypefacedTextView.Font.DINPRO_BOLD.getFontName() + ".otf");
        this.setTypeface(typeFaceLight);
    }

    public void setSeen(boolean seen) {
        // The unseen values are the defaults and are replaced only when seen is true.
        int textColor = Color.parseColor("#80ffffff");
        String text = ResourceUtils.getString(R.string.un_seen);
        if(seen) {
            textColor = Color.WHITE;
            text = ResourceUtils.getString(R.string.seen);
            this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.seen_it, 0, 0, 0);
        } else {
            // Removes any icon left from an earlier seen call.
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        this.setCompoundDrawablePadding(DeviceUtils.getInstance().getDpiFromPixel(5));
        this.setTextColor(textColor);
        this.setText(text);
    }

    public void createNewList() {
        int textColor = Color.WHITE;
        String text = this.getResources().getString(R.string.create_list);
        // Leaves the compound drawable padding as it was, unlike setSeen.
        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_list, 0, 0, 0);
        this.setTextColor(textColor);
        this.setText(text);
    }

}
