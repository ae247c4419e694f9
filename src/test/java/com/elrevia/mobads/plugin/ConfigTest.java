package com.elrevia.mobads.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import com.elrevia.mobads.plugin.adconfig.AdConfigStore;
import com.elrevia.mobads.plugin.api.AdConfigLoader;
import com.elrevia.mobads.plugin.config.ProductUrl;
import com.elrevia.mobads.plugin.config.UrlConfig;
import com.elrevia.mobads.plugin.entity.AdConfig;
import com.elrevia.mobads.plugin.pi.util.ContextUtil;
import com.elrevia.mobads.plugin.pi.util.executor.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The SDK's init is not run here, so the application context is handed to ContextUtil
        // directly.
        ContextUtil.setContext(RuntimeEnvironment.getApplication());
        server = new AdServerStandIn();
        final String configUrl = server.configUrl();
        UrlConfig.setUrls(new ProductUrl() {
            @Override
            public String getAdConfigUrl() {
                return configUrl;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cacheKeepsOneConfigPerSlot() {
        AdConfigStore.getInstance().write("1", "{\"codeId\":\"a\"}");
        // Both an empty string and null must read back as null data, but read still returns a
        // result object, since getData is called on it with no null check.
        AdConfigStore.getInstance().write("2", "");
        AdConfigStore.getInstance().write("3", null);
        assertEquals("{\"codeId\":\"a\"}", AdConfigStore.getInstance().read("1").getData());
        assertNull(AdConfigStore.getInstance().read("2").getData());
        assertNull(AdConfigStore.getInstance().read("3").getData());
    }

    @Test
    public void loaderParsesServerConfigAndPointsUrlsAtItsServers() {
        Result<AdConfig> result = AdConfigLoader.getInstance().loadAdConfig("banner-own");
        assertFalse(result.hasError());
        AdConfig config = result.getData();
        assertEquals("android", config.getPlatform());
        assertEquals("HF", config.getLocation());
        assertEquals("banner-own", config.getCodeIdForTrack());
        // The config served for the slot sets the ad, track and content URLs, so after loading
        // they start with server.base().
        assertEquals(server.base() + "/ssp/v1/ads", UrlConfig.getUrls().getAdUrl());
        assertEquals(server.base() + "/log", UrlConfig.getUrls().getTrackUrl());
        assertEquals(server.base() + "/news/list.html", UrlConfig.getUrls().getContentAdUrl());
        // the request carries the slot and the SDK's plain fields beside the encoded common params
        String request = server.requests("/ssp/getSlot.action").get(0);
        // Passing request as the message prints the whole request if any of the fields is missing.
        assertTrue(request, request.contains("slotId=banner-own") && request.contains("os=android")
                && request.contains("sdkVersion=0.14") && request.contains("param="));
    }

    @Test
    public void serverDownFallsBackToCachedConfig() {
        // This first load must succeed so that "banner-own" is cached before the server stops.
        assertFalse(AdConfigLoader.getInstance().loadAdConfig("banner-own").hasError());
        server.stop();
        Result<AdConfig> cached = AdConfigLoader.getInstance().loadAdConfig("banner-own");
        assertEquals("HF", cached.getData().getLocation());
        // A slot never loaded has no cached config: the result has null data and an error.
        Result<AdConfig> unknown = AdConfigLoader.getInstance().loadAdConfig("no-such-slot");
        assertNull(unknown.getData());
        assertTrue(unknown.hasError());
    }
}
