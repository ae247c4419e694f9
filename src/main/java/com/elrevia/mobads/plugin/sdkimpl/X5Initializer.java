/*
 * Keeps the QbSdk reference in one class; the null argument means no init callback.
 */
package com.elrevia.mobads.plugin.sdkimpl;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class X5Initializer {

    public static void initX5Environment(Context context) {
        QbSdk.initX5Environment(context, null);
    }

}
