/*
 * Centred popup holding a single EditText for free-text entry. Callers set the starting text and
 * hint through the chained setters, then call showInView, then read the trimmed result with
 * inputText(). dismiss asks the input method to close the soft keyboard before the popup itself
 * closes.
 */
package com.zalvoria.libsv2.form;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv2.R;

/**
 * 输入框popWin
 */
public class FormPopupWindow extends DialogPopupAbstract {
    private EditText mEditText;

    public FormPopupWindow() {
        super(R.layout.libsv2_form_popup_input_window);
        mEditText = (EditText) mLayout.findViewById(R.id.popup_edittext);
    }

    public FormPopupWindow inputText(int strResId) {
        mEditText.setText(AppCoreInfo.getString(strResId));
        return this;
    }

    public FormPopupWindow inputText(String text) {
        // Null or empty text clears the field.
        if (TextUtils.isEmpty(text)) {
            mEditText.setText("");
        } else {
            mEditText.setText(text);
        }
        return this;
    }

    public FormPopupWindow inputHintText(int strResId) {
        mEditText.setHint(AppCoreInfo.getString(strResId));
        return this;
    }

    public FormPopupWindow inputHintText(String text) {
        // A null or empty hint falls back to the built-in prompt string.
        if (TextUtils.isEmpty(text)) {
            mEditText.setHint("请输入");
        } else {
            mEditText.setHint(text);
        }
        return this;
    }

    public String inputText() {
        String text = "";
        // Returns an empty string, never null, when the field is empty. Otherwise surrounding
        // whitespace is trimmed, so "  abc " gives "abc".
        if (ViewUtil.notEmptyTextView(mEditText)) {
            text = mEditText.getText().toString().trim();
        }
        return text;
    }

    @Override
    public void showInView(View parentView) {
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
        // Keyboard handling runs only when the field already holds text. The cursor moves to the
        // end and the field takes focus before the input method is toggled.
        if (ViewUtil.notEmptyTextView(mEditText)) {
            mEditText.setSelection(mEditText.getText().toString().length());
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is closed while the EditText is still attached and has a window token,
        // which is why this runs before super.dismiss().
        InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.dismiss();
    }

    public void setEditTextNumber() {
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

}
