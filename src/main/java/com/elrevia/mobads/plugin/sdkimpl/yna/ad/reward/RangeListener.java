/*
 * Callback taking a start and an end integer that together describe one range.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

public interface RangeListener {

    void onRange(int start, int end);

}
