/*
 * Text view used as a button whose integer state picks its background color. The constructor sends
 * every click to the current listener whatever the state, then sets state 0. Callers switch states
 * with setButtonStatus.
 */
package com.obravel.www.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obravel.www.R;

/**
 * 底部按钮：0 未就绪，1 可点击，2 执行中；任何状态下的点击都交给 Listener，由调用方按状态处理
 */
public class BottomButton extends AppCompatTextView {

    public interface Listener {
        void onClick();
    }

    private int buttonStatus = 0;
    private Listener listener;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field is read at click time, so a listener set later still receives clicks; with
        // none set a click does nothing.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        setButtonStatus(0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    /**
     * Any value other than 1 or 2, say 5, is stored as given but shown in the not-ready color.
     */
    public void setButtonStatus(int status) {
        buttonStatus = status;
        int color;
        if (status == 1) {
            color = R.color.uni_mat_theme_color;
        } else if (status == 2) {
            color = R.color.button_busy;
        } else {
            color = R.color.button_not_ready;
        }
        setBackgroundColor(getContext().getColor(color));
    }
}
