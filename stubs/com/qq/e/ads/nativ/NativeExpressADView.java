// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.Placeholder;

/**
 * One express ad: a green placeholder with a "×". A tap is a click and the "×" a close, both
 * reported to the listener of the NativeExpressAD that made it.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new LayoutParams(size.width, size.height));
        Placeholder.fill(this, Placeholder.GDT, "GDT native express ad", new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClosed(NativeExpressADView.this);
            }
        });
    }

    /**
     * Reports render success and exposure at once, inside this call: the project's
     * NativeExpressFlowItem forwards exposure only until render() returns.
     */
    public void render() {
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }
}
