// Shared part of the third-party ad SDK stand-ins (outside code that cannot be had here): what they all do.
package standin;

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
 * What every third-party SDK stand-in does: the solid-coloured placeholder view naming the network
 * and the ad kind, posting to the main thread, taking a view off the screen and the id check.
 */
public final class Placeholder {
    /** Each network's placeholder colour. */
    public static final int BAIDU = 0xFF2962FF;
    public static final int GDT = 0xFF2E7D32;
    public static final int TOUTIAO = 0xFFD32F2F;
    public static final int SIGMOB = 0xFF6A1B9A;
    public static final int ONEWAY = 0xFFE65100;
    public static final int FEIMA = 0xFF00695C;

    private Placeholder() {
    }

    /**
     * Gives frame the colour as background and a centred white label, and returns it. A tap on it
     * runs onClick; when onClose is not null, a "×" in the top-right corner runs onClose.
     */
    public static FrameLayout fill(FrameLayout frame, int colour, String label, View.OnClickListener onClick, View.OnClickListener onClose) {
        int pad = (int) (16 * frame.getResources().getDisplayMetrics().density);
        frame.setBackgroundColor(colour);
        frame.setOnClickListener(onClick);
        TextView text = new TextView(frame.getContext());
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(frame.getContext());
            close.setText("\u00d7");
            close.setTextColor(Color.WHITE);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            close.setPadding(pad / 2, 0, pad / 2, 0);
            close.setOnClickListener(onClose);
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    /** True when none of the ids is empty. */
    public static boolean idsSet(String... ids) {
        for (String id : ids) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
        }
        return true;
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
