/*
 * Wraps an EditText and a clear button, inflated from a layout, into one view and forwards the
 * inner field's focus, text and editor-action events to two optional listeners. The
 * attribute-reading constructor fills the hint, input type and IME action fields before init
 * applies them to the EditText. The clear button shows only while the field has text, and it hides
 * when focus is lost or the text becomes empty. Clicking the button empties the field, reopens the
 * keyboard and calls onCancel.
 */
package tv.fan.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fan.mobile.R;
import tv.fan.mobile.utils.LogUtils;
import tv.fan.mobile.utils.MixPanel;

public class ExtendedEditText extends RelativeLayout implements View.OnClickListener {

    /**
     * These defaults apply whenever the matching styled attribute is absent.
     */
    private int mImeOption = EditorInfo.IME_ACTION_NEXT;
    private int mTextInputType = InputType.TYPE_CLASS_TEXT;

    private EditText mEditText;
    private ImageView mClearImage;
    private InputMethodManager imm;

    private final String TAG = "FAN_TV_EDIT_TEXT";
    private String mTextHint;

    private OnFocusNotificationListener mOnFocusNotificationListener;
    private OnEditorActionListener mOnEditorActionListener;

    /**
     * Receives IME actions from the inner field, plus a notice when the user empties the text with
     * the clear button.
     */
    public interface OnEditorActionListener {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event);
        public void onCancel();
    }

    /**
     * onFocus reports focus changes with this wrapper as the view, and onTextChange mirrors
     * TextWatcher.onTextChanged of the inner field.
     */
    public interface OnFocusNotificationListener {
        public void onFocus(View view, boolean hasFocus);
        public void onTextChange(CharSequence charSequence, int start, int before, int count);
    }

    public ExtendedEditText(Context context) {
        super(context);
        init(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        /* Obtain the custom attributes */
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedEditText);
        final int attributesCount = attributesArray.getIndexCount();

        // Only indices present in the XML are visited, so absent attributes keep their field
        // defaults.
        for (int i = 0; i < attributesCount; ++i) {
            int attr = attributesArray.getIndex(i);
            switch (attr) {
                case 0: // hint text
                    mTextHint = attributesArray.getString(attr);
                    break;
                case 1: // input type
                    mTextInputType = attributesArray.getInt(attr, InputType.TYPE_CLASS_TEXT);
                    break;
                case 2: // ime options
                    mImeOption = attributesArray.getInt(attr, EditorInfo.IME_ACTION_SEARCH);
                    break;
            }
        }
        // A TypedArray must be recycled after use; init runs afterwards so that the values read
        // above get applied.
        attributesArray.recycle();
        init(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor does not read styled attributes, so hint, input type and IME action
        // keep their defaults.
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Attaching to this makes the inflated views children of the wrapper, which is what lets
        // findViewById below find the field and the button.
        inflater.inflate(R.layout.fan_tv_edittext, this, true);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText = (EditText) findViewById(R.id.edit_text);

        /* Setup custom attributes */
        mEditText.setHint(mTextHint);
        mEditText.setInputType(mTextInputType);
        mEditText.setImeOptions(mImeOption);

        mClearImage = (ImageView) findViewById(R.id.clear_text);
        mClearImage.setOnClickListener(this);
        mEditText.setOnClickListener(this);
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mOnFocusNotificationListener != null) {
                    // Passes the wrapper rather than the inner EditText, so listeners should
                    // compare against this view.
                    mOnFocusNotificationListener.onFocus(ExtendedEditText.this, hasFocus);
                }

                // When focus arrives with text present, the listener is notified a second time for
                // the same change.
                if(hasFocus && !getText().isEmpty()) {
                    mClearImage.setVisibility(VISIBLE);
                    if(mOnFocusNotificationListener != null) {
                        mOnFocusNotificationListener.onFocus(ExtendedEditText.this, hasFocus);
                    }
                } else {
                    mClearImage.setVisibility(View.GONE);
                }
            }
        });

        // Returns true whenever the listener returns without throwing, whatever its own boolean
        // result; with no listener the NullPointerException is caught and false lets the IME apply
        // its default action. A NullPointerException thrown inside the listener is swallowed the
        // same way.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionid, KeyEvent keyEvent) {
                boolean actionTaken = false;

                try {
                    mOnEditorActionListener.onEditorAction(textView, actionid, keyEvent);
                    actionTaken = true;
                }catch (NullPointerException nullPointerException) {
                    LogUtils.d(TAG, "Action listener not set");
                }
                return actionTaken;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs regardless of focus, so text set by setText while the field is unfocused
                // also shows the clear button.
                setClearTextVisibility(charSequence.toString());
                if(null != mOnFocusNotificationListener) {
                    mOnFocusNotificationListener.onTextChange(charSequence, i, i2, i3);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the release of Back is consumed; the press goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Clearing focus runs the focus listener above, which hides the clear button and
            // reports the loss of focus.
            clearFocus();
            handled = true;
            LogUtils.d(TAG, "Keyboard hidden");
        } else {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.clear_text) {
            // Clearing the Editable fires onTextChanged, which hides the clear button and reports
            // the empty text before onCancel is called.
            mEditText.getText().clear();
            mEditText.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);

            if(mOnEditorActionListener != null) {
                mOnEditorActionListener.onCancel();
            }
        } else {
            // The other registered click source is the inner EditText; the search analytics event
            // is sent only when its grandparent view has the fan_tv_edit_text id.
            View parentLayout = (View) view.getParent().getParent();
            if (parentLayout.getId() == R.id.fan_tv_edit_text) {
                MixPanel.getsInstance().trackVeveoSearchEvent("Search In Focus",
                        "Text Search", "Search",
                        null, null);
            }
        }
    }

    public void setOnFocusNotificationListener(OnFocusNotificationListener listener) {
        mOnFocusNotificationListener = listener;
    }

    public void setOnEditorActionListener(OnEditorActionListener listener) {
        mOnEditorActionListener = listener;
    }

    public void setFocus() {
        mEditText.requestFocus();
    }

    public void setSelection(int selPos) {
        mEditText.setSelection(selPos);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text){
        mEditText.setText(text);
    }

    private void setClearTextVisibility(String text){
        if(text.isEmpty())
            mClearImage.setVisibility(View.GONE);
        else
            mClearImage.setVisibility(View.VISIBLE);
    }

    /**
     * The value goes to setBackgroundColor, so it must be a color, not a resource id.
     */
    public void setmEditTextBackground(int colorId) {
        mEditText.setBackgroundColor(colorId);
    }

    public void setEditTextHint(String hint){
        mEditText.setHint(hint);
    }

    public void enableEllipse(boolean enable) {
        // Passing false leaves the current ellipsize and line settings untouched.
        if(enable) {
            mEditText.setEllipsize(TextUtils.TruncateAt.END);
            mEditText.setMaxLines(1);
        }
    }

    /**
     * The Integer is unboxed on this call, so a null type throws.
     */
    public void setEditTextInputType(Integer type) {
        mEditText.setInputType(type);
    }

    public void setEditTextHintColor(int color) {
        mEditText.setHintTextColor(color);
    }

    public void setEditTextTextColor(int color) {
        mEditText.setTextColor(color);
    }
}
