/*
 * A LinearLayout that hosts a KeyboardView loaded from the simple_province key definitions and
 * pairs it with one target EditText. setEditText must be called before showKeyboard or
 * hideKeyboard, because both use editText. showKeyboard reveals the custom keys, sets the field's
 * input type to TYPE_NULL and hides the system soft input. hideKeyboard reverses this and brings
 * the system input back. Key presses go to a KeyboardActionListener constructed with this view.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrera.dt.R;

/**
 * 自定义键盘
 *
 */
public class MyKeyBoardView extends LinearLayout {
    private Keyboard keyboard;
    private KeyboardView keyboardView;
    EditText editText;
    private View keyboardRoot;
    /**
     * The three listeners are built during field initialization, before the constructor body runs.
     * They are reused for whichever EditText is set later.
     */
    private TextWatcher textWatcher = new InputTextWatcher(this);
    private OnFocusChangeListener focusListener = new EditFocusListener(this);
    private KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardActionListener(this);

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children here, and the call
        // returns this same view, so keyboardRoot refers to this view itself.
        keyboardRoot = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.my_keyboardview, this);
        //初始化keyboard
        keyboard = new Keyboard(context, R.xml.simple_province);
        //初始化键盘
        keyboardView = (KeyboardView) findViewById(R.id.my_edit_keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        // Shows the popup preview of each key as it is pressed.
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyboardListener);

    }

    /**
     * Listeners stay attached to any previously set EditText. Passing the same EditText twice adds
     * the text watcher twice.
     */
    public void setEditText(EditText editText){
        this.editText = editText;
        //设置获取焦点监听
        this.editText.setOnFocusChangeListener(focusListener);
        //设置文本改变监听
        this.editText.addTextChangedListener(textWatcher);
    }

    //显示键盘
    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
        // TYPE_NULL stops the system input method from opening when the field is tapped.
        editText.setInputType(InputType.TYPE_NULL);
        hideInputMethod(getContext());
    }

    //隐藏键盘
    public void hideKeyboard() {
        // INVISIBLE rather than GONE, so the keyboard area keeps its space in the layout.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
        // Restores normal text entry, with the first letter of each word capitalized.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        toggleInputMethod(getContext());
    }

    /**
     * 打开软键盘
     *
     */
    public void toggleInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keyboardRoot, InputMethodManager.SHOW_FORCED);
        // toggleSoftInput flips the current input method state, so an input method that is already
        // visible may close.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 隐藏软键盘
     *
     */
    public void hideInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keyboardRoot, InputMethodManager.SHOW_FORCED);
        // Uses this view's window token, so the hide only has an effect while the view is attached
        // to a window.
        imm.hideSoftInputFromWindow(keyboardRoot.getWindowToken(), 0);
    }
}
