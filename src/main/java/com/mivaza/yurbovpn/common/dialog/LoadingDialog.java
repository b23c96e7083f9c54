/*
 * Loading dialog that reuses BaseDialog and supplies only its com_dialog_lbox layout; the nested
 * Builder's create returns a LoadingDialog built from that builder's settings.
 */
package com.mivaza.yurbovpn.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valnorex.framework.dialog.base.BaseDialog;
import com.mivaza.yurbovpn.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog create() {
            return new LoadingDialog(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.com_dialog_lbox;
    }
}
