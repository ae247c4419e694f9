// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobad.feeds;

/** Why a native request failed. */
public enum NativeErrorCode {
    /** The request could not be served, e.g. because the ad place id is empty. */
    LOAD_AD_FAILED
}
