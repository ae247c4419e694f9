// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.OnewaySdkError;

import standin.Placeholder;

/**
 * Splash ad. show puts the placeholder into the container; a tap is a click, and its "×" or a few
 * seconds' wait finishes it and takes it away.
 */
public class OWSplashAd {
    /** How long a splash stays before it finishes by itself. */
    private static final long SPLASH_MILLIS = 3000;

    private final String placementId;
    private boolean finished;

    public OWSplashAd(String placementId) {
        this.placementId = placementId;
    }

    public void show(final Activity activity, final ViewGroup container, final OWSplashAdListener listener) {
        Placeholder.post(new Runnable() {
            @Override
            public void run() {
                if (!Placeholder.idsSet(OnewaySdk.appKey, placementId)) {
                    listener.onAdError(OnewaySdkError.INVALID_ARGUMENT, OnewaySdk.EMPTY_IDS);
                    return;
                }
                final View[] view = new View[1];
                final Runnable finish = new Runnable() {
                    @Override
                    public void run() {
                        if (finished) {
                            return;
                        }
                        finished = true;
                        Placeholder.detach(view[0]);
                        listener.onAdFinish();
                    }
                };
                view[0] = Placeholder.fill(new FrameLayout(activity), Placeholder.ONEWAY, "Oneway splash ad", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!finished) {
                            listener.onAdClick();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish.run();
                    }
                });
                container.addView(view[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdShow();
                Placeholder.post(finish, SPLASH_MILLIS);
            }
        }, 0);
    }
}
