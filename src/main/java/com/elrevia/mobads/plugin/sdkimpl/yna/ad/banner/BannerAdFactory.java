/*
 * Declares how banner views are created and how an ad JSON payload is attached to and read from
 * the factory.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner;

import android.content.Context;

import org.json.JSONObject;

public interface BannerAdFactory {

    BannerView createView(Context context);

    JSONObject getData();

    void setData(JSONObject data);

}
