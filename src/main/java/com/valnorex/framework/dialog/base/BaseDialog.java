package com.valnorex.framework.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnorex.framework.R;

/**
 * A confirm dialog: title, text, a cancel and a confirm button, in the layout the subclass names.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private final Builder builder;

    public BaseDialog(Context context) {
        super(context);
        this.builder = null;
    }

    public BaseDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        if (builder == null) return;
        setText(R.id.tvDialogTitle, builder.title);
        setText(R.id.tvDialogContent, builder.content);
        setText(R.id.tvDialogCancel, builder.cancelText);
        setText(R.id.tvDialogConfirm, builder.confirmText);
        findViewById(R.id.tvDialogCancel).setOnClickListener(this);
        findViewById(R.id.tvDialogConfirm).setOnClickListener(this);
    }

    private void setText(int id, String text) {
        if (text != null) ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        OnClickAdapter listener = builder.listener != null ? builder.listener : new OnClickAdapter();
        if (v.getId() == R.id.tvDialogConfirm) {
            listener.onConfirm(v, this);
        } else {
            listener.onCancel(v, this);
        }
    }

    /**
     * Button handlers; each closes the dialog unless overridden.
     */
    public static class OnClickAdapter {
        public void onConfirm(View v, BaseDialog dialog) {
            dialog.dismiss();
        }

        public void onCancel(View v, BaseDialog dialog) {
            dialog.dismiss();
        }
    }

    public abstract static class Builder {
        private final Context context;
        private String title;
        private String content;
        private String cancelText;
        private String confirmText;
        private boolean cancelable = true;
        private OnClickAdapter listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(OnClickAdapter listener) {
            this.listener = listener;
            return this;
        }

        public abstract BaseDialog create();
    }
}
