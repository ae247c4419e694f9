/*
 * Creates a new BannerAdImpl on every createView call and keeps one JSON payload that setData
 * stores and getData returns; createView does not hand that payload to the views it creates.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.banner;

import android.content.Context;

import org.json.JSONObject;

public class BannerAdFactoryImpl implements BannerAdFactory {

    private JSONObject data;


    @Override
    public BannerView createView(Context context) {
        return new BannerAdImpl(context);
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public void setData(JSONObject data) {
        this.data = data;
    }
}
