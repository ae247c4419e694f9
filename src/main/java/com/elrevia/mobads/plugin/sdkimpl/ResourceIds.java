/*
 * Hands out fixed resource IDs, a close drawable and a view-tag key, from the module's generated R
 * class.
 */
package com.elrevia.mobads.plugin.sdkimpl;

import android.content.Context;

import com.elrevia.mobads.R;

public final class ResourceIds {

    public static int getCloseDrawableId(Context context) {
        return R.drawable.srsc_ad_sdk_close;
    }

    public static int getFlowInfoViewTagKeyId(Context context) {
        return R.id.srsc_ad_sdk_flow_info_item_view_tag_key;
    }
}
