/*
 * Entry activity that opens a page described by the launching intent. The extras carry an args
 * bundle holding a serialized PageBuilder and its arguments, and that page is started with a fixed
 * enter animation.
 */
package com.mivaza.yurbovpn.code;

import android.content.Intent;
import android.os.Bundle;

import com.valnorex.framework.app.AppConstants;
import com.valnorex.framework.view.activity.base.AbsRootActivity;
import com.valnorex.framework.view.activity.base.PageBuilder;
import com.mivaza.yurbovpn.R;

public class RootActivity extends AbsRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        AbsRootActivity.rootClass = RootActivity.class;
        super.onCreate(savedInstanceState);
    }

    public void navigateFromIntent(Intent intent, boolean finishIfEmpty) {

        Bundle exBundle = intent.getExtras();

        // Each missing level ends navigation. On first launch the activity finishes instead of
        // staying empty, while a new intent leaves the current page as it is.
        if (exBundle == null) {
            if (finishIfEmpty) {
                finish();
            }
            return;
        }

        Bundle argsBundle = exBundle.getBundle(AppConstants.EXTRA_ARGS);

        if (argsBundle == null) {
            if (finishIfEmpty) {
                finish();
            }
            return;
        }

        PageBuilder builder = (PageBuilder) argsBundle.getSerializable(AppConstants.PAGE_BUILDER_KEY);

        if (builder == null) {
            if (finishIfEmpty) {
                finish();
            }
            return;
        }

        builder.bundleArg(argsBundle.getBundle(AppConstants.PAGE_BUILDER_ARGS_KEY));
        builder.animaEnter(R.anim.frame_emply);
        startPage(builder.getTargetCls(), builder);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        navigateFromIntent(intent, false);
    }

    @Override
    public void initPage() {
        navigateFromIntent(getIntent(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendEvent("EVENT_CLOASE_GUIDE");
    }
}
