/*
 * A Robolectric shadow that makes each of the six SDK probes shown here return false, so the code
 * under test acts as if none of those networks' SDKs were present; a test turns it on with
 * @Config(shadows = ...).
 */
package com.elrevia.mobads.plugin.sdkimpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An app built without the third-party networks' SDKs: every probe for one fails. */
@Implements(SdkDependencyChecker.class)
public class ShadowSdkAbsent {
    @Implementation public static boolean isBaiduAvailable() { return false; }
    @Implementation public static boolean isGdtAvailable() { return false; }
    @Implementation public static boolean isTouTiaoAvailable() { return false; }
    @Implementation public static boolean isOnewayAvailable() { return false; }
    @Implementation public static boolean isSigmobAvailable() { return false; }
    @Implementation public static boolean isFeimaAvailable() { return false; }
}
