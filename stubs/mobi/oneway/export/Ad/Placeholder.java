// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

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
 * Shared bits of the Oneway stand-in: the orange placeholder view, posting to the main thread
 * and the id check.
 */
final class Placeholder {
    static final int ORANGE = 0xFFE65100;
    /** How long a splash stays before it finishes by itself. */
    static final long SPLASH_MILLIS = 3000;
    static final String EMPTY_IDS = "app key or placement id is empty";

    private Placeholder() {
    }

    /**
     * An orange view with a centred white label. A tap on it runs onClick, and a "×" in the
     * top-right corner runs onClose.
     */
    static FrameLayout create(Context context, String label, View.OnClickListener onClick, View.OnClickListener onClose) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(ORANGE);
        frame.setOnClickListener(onClick);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        close.setPadding(pad / 2, 0, pad / 2, 0);
        close.setOnClickListener(onClose);
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    /** True when both the app key and the placement id are set. */
    static boolean idsSet(String placementId) {
        return !TextUtils.isEmpty(OnewaySdk.appKey) && !TextUtils.isEmpty(placementId);
    }

    /** Runs r on the main thread after delayMillis, never inside the caller's own call. */
    static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    /** Takes view out of its parent, if it has one. */
    static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
