/*
 * An EditText that undoes any edit inserting two or more chars when one of them falls outside its
 * ordinary set; it shows a toast and restores the text from before the edit. beforeTextChanged
 * saves the old text and the edit's start. onTextChanged checks the inserted span and calls
 * setText if the span is rejected. resetText marks that setText as the code's own: the watcher
 * skips that call and then clears the flag, so the next user edit is checked again.
 */
package com.velnetor.walletlib.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ToastUtil;

public class NoEmojiEditText extends EditText {
    /**
     * Despite its name, holds the text as it was before the current edit.
     */
    private String inputAfterText;
    private int cursorPos;
    private boolean resetText;
    private Context mContext;

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEditText();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public NoEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }


    private void initEditText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (!resetText) {
                    cursorPos = start;
                    inputAfterText = charSequence.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!resetText) {
                    try {
                        // Single-char inserts are not checked; a supplementary character is two
                        // chars in Java strings, so it arrives with count 2 or more.
                        if (count >= 2) {
                            // cursorPos is this edit's start, saved in beforeTextChanged, so this
                            // substring is exactly the inserted text; an index error is logged and
                            // the text is left as is.
                            String subSequence = charSequence.subSequence(cursorPos, cursorPos + count).toString();
                            if (containsEmoji(subSequence)) {
                                resetText = true;
                                //是表情符号就将文本还原为输入表情符号之前的内容
                                ToastUtil.showLongToast(mContext, "不支持输入Emoji表情符号");
                                setText(inputAfterText);
                                CharSequence text = getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    // Moves the cursor to the end of the restored text.
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        LogUtil.e("tag", "小米手机问题。。。");
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Checks char by char and stops at the first char outside the ordinary set, so one such
        // char is enough to return true.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isOrdinaryCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是普通字符（非Emoji）
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isOrdinaryCharacter(char codePoint) {
        // Allowed chars are NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Every char in
        // 0xD800 to 0xDFFF, the UTF-16 surrogate halves that encode supplementary characters such
        // as most emoji, fails this test. So do the other control chars below 0x20, and 0xFFFE and
        // 0xFFFF.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
