/*
 * Binds an EditText and an optional clear button found under a root view, showing the button only
 * while the field holds text and reporting focus, change and clear events to an optional
 * MessageHandler as empty messages. The constructor looks up both views and wires the focus and
 * click listeners, but only the static bind methods also register the instance as the field's
 * TextWatcher. An instance built directly never gets afterTextChanged unless the caller adds it.
 * The button starts hidden, so text already in the field leaves it hidden until the text changes
 * or checkTextCleaner is called.
 */
package com.zalvoria.libsv2.ui;

import android.annotation.TargetApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvoria.libsv1.misc.handler.MessageHandler;

/**
 * 公共文本处理器，设置文本清除事件发生、文本内容改变等事件处理
 */
public class CommonTextWatcher implements TextWatcher {

    /**
     * Message codes sent as the "what" of empty messages, distinct so a receiver can switch on
     * them.
     */
    public static final int COMMON_TEXT_CLEANED = 100301;
    public static final int COMMON_TEXT_CHANGED = 100302;
    public static final int COMMON_TEXT_FOCUSED = 100303;
    public static final int COMMON_TEXT_UNFOCUSED = 100304;

    private ImageView mTextCleaner = null;
    /**
     * Stays null when the root is null or the id is not found, and every handler below then does
     * nothing.
     */
    private EditText mText = null;
    private MessageHandler mHandler = null;
    private View mRootView = null;

    /**
     * 公共文本处理器
     *
     * @param rootView        组件父级组件，用以查找子组件
     * @param textLayoutID    编辑框组件ID
     * @param cleanerLayoutID 清除按钮组件ID
     * @param handle          消息句柄，通知框事件处理消息等
     */
    public CommonTextWatcher(View rootView, int textLayoutID, int cleanerLayoutID, MessageHandler handle) {
        mHandler = handle;
        // The root must be stored before initTextWatcher runs, because that method returns early
        // when it is null.
        mRootView = rootView;
        initTextWatcher(textLayoutID, cleanerLayoutID);
    }

    /**
     * 快捷方式绑定（不设置消息句柄）
     *
     * @param rootView        组件父级组件，用以查找子组件
     * @param textLayoutID    编辑框组件ID
     * @param cleanerLayoutID 清除按钮组件ID
     */
    public static CommonTextWatcher bind(View rootView, int textLayoutID, int cleanerLayoutID) {
        return bind(rootView, textLayoutID, cleanerLayoutID, null);
    }

    /**
     * 快捷方式绑定
     *
     * @param rootView        组件父级组件，用以查找子组件
     * @param textLayoutID    编辑框组件ID
     * @param cleanerLayoutID 清除按钮组件ID
     * @param handle          处理句柄，编辑框事件处理消息等
     */
    public static CommonTextWatcher bind(View rootView, int textLayoutID, int cleanerLayoutID, MessageHandler handle) {
        CommonTextWatcher textWatcher = new CommonTextWatcher(rootView, textLayoutID, cleanerLayoutID, handle);
        // A failed lookup still returns a watcher, just one that is not listening.
        if (textWatcher.mText != null) {
            textWatcher.mText.addTextChangedListener(textWatcher);
        }
        return textWatcher;
    }

    /**
     * 快捷方式绑定
     *
     * @param editor          编辑框，需要监视的编辑框
     * @param cleanerLayoutID 清除按钮组件ID
     */
    public static CommonTextWatcher bind(EditText editor, int cleanerLayoutID) {
        return bind(editor, cleanerLayoutID, null);
    }

    /**
     * 快捷方式绑定
     *
     * @param editor          编辑框，需要监视的编辑框
     * @param cleanerLayoutID 清除按钮组件ID
     * @param handle          处理句柄，编辑框事件处理消息等
     */
    public static CommonTextWatcher bind(EditText editor, int cleanerLayoutID, MessageHandler handle) {
        // An editor not yet attached to a parent yields null, because the parent is the search
        // root for both views, so the clear button must sit under the same parent.
        if (editor == null || editor.getParent() == null) {
            return null;
        }

        CommonTextWatcher textWatcher = new CommonTextWatcher((View) editor.getParent(), editor.getId(), cleanerLayoutID, handle);
        if (textWatcher.mText != null) {
            textWatcher.mText.addTextChangedListener(textWatcher);
        }
        return textWatcher;
    }

    @TargetApi(16)
    private void initTextWatcher(int textLayoutID, int cleanerLayoutID) {
        //获取Edit组件
        if (mRootView == null) {
            return;
        }
        // The cast throws ClassCastException if the id belongs to a view that is not an EditText.
        mText = (EditText) mRootView.findViewById(textLayoutID);
        if (mText == null) {
            return;
        }

        //设置焦点处理
        mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes are dropped when no handler was given.
                if (v == mText && mHandler != null) {
                    mHandler.sendEmptyMessage(hasFocus ? COMMON_TEXT_FOCUSED : COMMON_TEXT_UNFOCUSED);
                }
            }
        });

        //获取清除按钮组件并设置事件处理
        mTextCleaner = (ImageView) mRootView.findViewById(cleanerLayoutID);
        if (mTextCleaner != null) {
            // Hidden at start; only checkTextCleaner changes its visibility afterwards.
            mTextCleaner.setVisibility(View.GONE);
            mTextCleaner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTextCleaner == v) {
                        // When the watcher is registered, setText runs afterTextChanged at once,
                        // which hides the button and sends COMMON_TEXT_CHANGED before
                        // COMMON_TEXT_CLEANED below.
                        mText.setText("");
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(COMMON_TEXT_CLEANED);
                        }
                    }
                }
            });
        }
    }

    /**
     * 检查文本内容，根据文本长度设置清除按钮可见性
     */
    public void checkTextCleaner() {
        if (mText == null || mTextCleaner == null) {
            return;
        }
        Editable text = mText.getText();
        // For example, "a" makes the button VISIBLE, while "" or a null Editable makes it GONE.
        mTextCleaner.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Visibility is updated before the handler is told, so a receiver sees the button already
        // in step with the text.
        checkTextCleaner();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMON_TEXT_CHANGED);
        }
    }
}
