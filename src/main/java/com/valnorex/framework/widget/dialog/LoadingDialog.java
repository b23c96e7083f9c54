/*
 * Builds a title-less waiting dialog in code: a vertical, centred layout with 24dp padding holding
 * a spinner above a white message text, which setMessage fills in.
 */
package com.valnorex.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorex.basiclib.utilcode.util.SizeUtils;

/**
 * A small waiting dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = SizeUtils.dp2px(24);
        layout.setPadding(padding, padding, padding, padding);
        // A ProgressBar in its default style spins without any set progress.
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
