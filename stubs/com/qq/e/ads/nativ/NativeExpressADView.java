// Stand-in for the GDT ad SDK (outside code that cannot be had here): only what the adapters call.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One express ad: a green placeholder with a "×". A tap is a click and the "×" a close, both
 * reported to the listener of the NativeExpressAD that made it.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setLayoutParams(new LayoutParams(size.width, size.height));
        setBackgroundColor(0xFF2E7D32);
        TextView text = new TextView(context);
        text.setText("GDT native express ad");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setPadding(pad / 2, 0, pad / 2, 0);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        });
        close.setOnClickListener(new OnClickListener() {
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
