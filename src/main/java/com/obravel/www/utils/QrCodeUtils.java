/*
 * Starts a single QR scan after asking for the camera permissions from
 * TBleUtil.getScanPermissionList. The request runs through PermissionUtils: an explanation dialog
 * from TPermissionUtil comes before the request, and the rationale step requests again straight
 * away. The final callback either opens the zxing CaptureActivity from the top activity or shows a
 * toast. The scan result returns to that activity's onActivityResult with REQUEST_CODE_SCAN.
 */
package com.obravel.www.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.king.zxing.CaptureActivity;
import com.obravel.www.R;
import com.obravel.www.views.PermissionAskDialog;

import java.util.List;

public class QrCodeUtils {
    public static final int REQUEST_CODE_SCAN = 0X01;
    public static final int REQUEST_CODE_PHOTO = 0X02;
    public static final int RC_CAMERA = 1;
    public static final int RC_READ_PHOTO = 2;
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_QR_CODE = "key_code";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";

    //扫码
    public static void scanQrCode() {
        PermissionUtils permission = PermissionUtils.permission(TBleUtil.getScanPermissionList())
                .explain(new PermissionUtils.OnExplainListener() {
                    @Override
                    public void explain(UtilsTransActivity activity, List<String> permissionsToExplain, PermissionUtils.OnExplainListener.ShouldRequest shouldRequest) {
                        // With nothing to explain, it returns without calling shouldRequest.start
                        // and shows no dialog.
                        if (permissionsToExplain == null || permissionsToExplain.size() <= 0) {
                            return;
                        }
                        //阐明并请求
                        TPermissionUtil.showPermissionDialog(new PermissionAskDialog.OnConfirm() {
                            @Override
                            public void onConfirmClicked() {
                                // The request proceeds only after the user confirms the
                                // explanation dialog; if TPermissionUtil cannot show the dialog,
                                // start is never called.
                                shouldRequest.start(true);
                            }
                        }, TBleUtil.getScanPermissionList());
                    }
                })
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // Requests again with no extra prompt.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.SingleCallback() {
                    @Override
                    public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                        if (isAllGranted) {
                            launchScanPage();
                        } else {
                            // When the only refusals are permanent (denied empty, deniedForever
                            // not), no toast is shown and nothing opens.
                            if (denied.size() > 0) {
                                ToastUtils.showShort("相机权限申请被拒绝");
                            }
                        }
                    }
                });
        permission.request();
    }


    /**
     * Reads the top activity at call time; if there is none, no scan page opens and the callback
     * ends silently.
     */
    private static void launchScanPage() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity != null) {
            ActivityOptionsCompat compat =
                    ActivityOptionsCompat.makeCustomAnimation(topActivity, R.anim.in, R.anim.out);
            Intent intent = new Intent(ActivityUtils.getTopActivity(),
                    CaptureActivity.class);
            intent.putExtra(KEY_TITLE, "扫码");
            // Passes false under the continuous-scan key and sets the page title through
            // KEY_TITLE.
            intent.putExtra(KEY_IS_CONTINUOUS, false);
            ActivityCompat.startActivityForResult(topActivity, intent,
                    REQUEST_CODE_SCAN, compat.toBundle());
        }
    }

}
