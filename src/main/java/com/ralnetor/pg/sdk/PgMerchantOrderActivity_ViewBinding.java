/*
 * Connects the three annotated view fields of PgMerchantOrderActivity to views in its layout, and
 * clears them again on unbind. The one-argument constructor searches the window's decor view, so
 * setContentView must have run first. findRequiredViewAsType fails when a view ID is absent or the
 * view is of another type.
 */
package com.ralnetor.pg.sdk;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PgMerchantOrderActivity_ViewBinding implements Unbinder {
    private PgMerchantOrderActivity target;

    @UiThread
    public PgMerchantOrderActivity_ViewBinding(PgMerchantOrderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PgMerchantOrderActivity_ViewBinding(PgMerchantOrderActivity target, View source) {
        this.target = target;

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.brandImage = Utils.findRequiredViewAsType(source, R.id.brandImage, "field 'brandImage'", ImageView.class);
        target.poweredByImage = Utils.findRequiredViewAsType(source, R.id.poweredByImage, "field 'poweredByImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PgMerchantOrderActivity target = this.target;
        // A second unbind call throws, because the first call clears target below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.brandImage = null;
        target.poweredByImage = null;
    }
}
