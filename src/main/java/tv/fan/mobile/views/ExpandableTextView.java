/*
 * Collapses a long text to three lines ending in an ellipsis and a clickable "show more", and
 * switches to the full text with "show less" when that tail is tapped. enableShowMore waits for
 * the first layout, records where the fourth line starts and saves the full text in mText. The
 * shared click span then rebuilds the text from those two values, choosing to collapse or expand
 * by the current line count.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ExpandableTextView extends TypefacedTextView {

    private static final String ELLIPSIS = "...";

    private static final String SHOW_MORE = "   show more";

    private static final String SHOW_LESS = "   show less";

    private static final String RIGHT_SPACE = "   ";

    private SpannableString mSpannableReadMore;

    private SpannableString mSpannableLess;

    public static final int MAX_LINES = 3;

    /**
     * Character offset where line MAX_LINES+1 begins in the full text; it stays -1 until
     * enableShowMore has truncated once, and clicks do nothing while it is -1.
     */
    private int mStart = -1;

    private String mText;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSpannableReadMore = new SpannableString(SHOW_MORE);
        mSpannableLess = new SpannableString(SHOW_LESS);
        // LinkMovementMethod is what routes taps inside the text to the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
        // mClickableSpan is set by a field initializer, so it already exists when the constructor
        // body runs even though it is declared below.
        mSpannableReadMore.setSpan(mClickableSpan, 0, mSpannableReadMore.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableLess.setSpan(mClickableSpan, 0, mSpannableLess.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private ClickableSpan mClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {

            if ((mStart != -1 ) && (mText != null)) {
                // Expanded text spans more than MAX_LINES, so it is collapsed again; otherwise the
                // collapsed form is showing and gets expanded.
                if (getLineCount() > MAX_LINES) {
                    // Cuts 18 characters (12 for the label, 3 each for ellipsis and spacing)
                    // before the start of the fourth line to make room for the tail; with mStart
                    // 120 the kept prefix is 0 to 102, and Math.max stops short texts from
                    // producing a negative end index.
                    setText(new SpannableStringBuilder(mText.substring(0,
                            Math.max(0, mStart - (mSpannableReadMore.length()+ELLIPSIS.length()+RIGHT_SPACE.length()))))
                            .append(ELLIPSIS).append(mSpannableReadMore));
                } else {
                    setText(new SpannableStringBuilder(mText).append(mSpannableLess));
                }

            }
        }
        // Left empty so the span text keeps the view's own color and gets no link underline.
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    };

    public void enableShowMore() {

        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Removing itself first makes this a one-shot check on the first pre-draw,
                        // when getLayout is ready.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        if (getLineCount() > MAX_LINES) {

                            mStart = getLayout().getLineStart(MAX_LINES);
                            mText = getText().toString();
                            setText(new SpannableStringBuilder(mText.substring(0,
                                    Math.max(0, mStart - (mSpannableReadMore.length()+ELLIPSIS.length()+RIGHT_SPACE.length()))))
                                    .append(ELLIPSIS).append(mSpannableReadMore), TextView.BufferType.SPANNABLE);

                        }
                        // Returning false cancels this frame, so the truncated text is drawn
                        // instead of the full one.
                        return false;
                    }
                });
    }

}
