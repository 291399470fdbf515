/*
 * A TextView whose typeface is loaded from an .otf file in the app's assets "fonts/" folder. The
 * font name comes from a styled attribute and defaults to the enum's DINPRO entry when the
 * attribute is absent. The view can also render an HTML-formatted text attribute. Callers can
 * later switch to any enum font with setCustomTypeface.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.fan.mobile.R;

public class TypefacedTextView extends TextView {

    public enum Font {
        DINPRO("DINPro"),
        DINPRO_BLACK("DINPro-Black"),
        DINPRO_BOLD("DINPro-Bold"),
        DINPRO_ITALIC("DINPro-Italic"),
        DINPRO_LIGHT("DINPro-Light"),
        DINPRO_MEDIUM("DINPro-Medium"),
        DINPRO_MEDIUM_ITALIC("DINPro-MediumItalic");

        /**
         * Base file name, without folder or extension, that gets wrapped into the
         * "fonts/<name>.otf" asset path.
         */
        public String mFontName;

        Font(String fontName) {
            mFontName = fontName;
        }

        public String getFontName() {
            return mFontName;
        }
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // In the layout editor preview no attributes are read, so neither the font nor the HTML
        // text is applied there.
        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedView);
            // Index 0: font name, index 1: HTML text
            String customFont = a.getString(0);
            final String htmlText = a.getString(1);
            // Both values are copied out before recycling, because the TypedArray must not be read
            // after recycle.
            a.recycle();

            if(customFont==null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + Font.DINPRO.getFontName() + ".otf");
                setTypeface(tf);
            }

            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + customFont + ".otf");
                setTypeface(tf);
            }

            if (htmlText != null) {
                // Replaces any plain text the superclass constructor already set from the layout.
                setText(Html.fromHtml(htmlText));
            }
        }
    }

    public void setCustomTypeface(Font customTypeface) {
        // A null argument throws NullPointerException at getFontName.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + customTypeface.getFontName() + ".otf");
        setTypeface(tf);
    }
}
