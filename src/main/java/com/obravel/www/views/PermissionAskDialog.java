/*
 * Dialog fragment that explains a permission before it is requested. The caller sets the text with
 * setContent and the follow-up with setOnConfirm before showing it. onCreateView reads both, and
 * the confirm button closes the dialog and then runs the follow-up.
 */
package com.obravel.www.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obravel.www.R;

/**
 * 权限申请说明弹窗，确认后继续申请
 */
public class PermissionAskDialog extends DialogFragment {

    public interface OnConfirm {
        void onConfirmClicked();
    }

    private String content;
    private OnConfirm onConfirm;

    public void setContent(String content) {
        this.content = content;
    }

    public void setOnConfirm(OnConfirm onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission_ask, container, false);
        TextView tvContent = view.findViewById(R.id.tvContent);
        // A null content leaves the text view empty.
        tvContent.setText(content);
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // Dismissal comes first, so the dialog is already closing when the callback runs.
            dismiss();
            if (onConfirm != null) {
                onConfirm.onConfirmClicked();
            }
        });
        return view;
    }
}
