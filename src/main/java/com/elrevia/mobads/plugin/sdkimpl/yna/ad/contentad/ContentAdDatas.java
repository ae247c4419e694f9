/*
 * Serializable holder for a list of flow items and a long offset that starts at 0.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.contentad;

import com.elrevia.mobads.stub.FlowInfoItem;

import java.io.Serializable;
import java.util.List;

public class ContentAdDatas implements Serializable {
    public List<FlowInfoItem> datas;
    public long offset = 0;
}
