// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared bits of the Baidu stand-in (also used by rewardvideo): the blue placeholder view,
 * posting to the main thread and the id check.
 */
public final class Placeholder {
    static final int BLUE = 0xFF2962FF;
    /** How long a splash stays before it dismisses itself. */
    static final long SPLASH_MILLIS = 3000;
    static final String EMPTY_IDS = "app sid or ad place id is empty";

    private Placeholder() {
    }

    /**
     * Gives frame a blue background and a centred white label. A tap on it runs onClick; when
     * onClose is not null, a "×" in the top-right corner runs onClose.
     */
    public static void fill(FrameLayout frame, String label, View.OnClickListener onClick, View.OnClickListener onClose) {
        Context context = frame.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        frame.setBackgroundColor(BLUE);
        frame.setOnClickListener(onClick);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("\u00d7");
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            close.setPadding(pad / 2, 0, pad / 2, 0);
            close.setOnClickListener(onClose);
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    /** True when both the app sid and the ad place id are set. */
    static boolean idsSet(String placeId) {
        return !TextUtils.isEmpty(AdView.appSid) && !TextUtils.isEmpty(placeId);
    }

    /** Runs r on the main thread after delayMillis, never inside the caller's own call. */
    public static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    /** Takes view out of its parent, if it has one. */
    public static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
