/*
 * Stand-in for the one-key phone login SDK's screen (a sign-in service that can't be had here):
 * a plain screen that says that no carrier sign-in is available.
 */
package com.aliqin.mytel.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OneKeyLoginActivity extends Activity {

    public static void launchBottomDialog(Context context) {
        Intent intent = new Intent(context, OneKeyLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("一键登录（运营商登录服务不可用）");
        setContentView(textView);
    }
}
