/*
 * Plays a full-screen rewarded video ad described by JSON, then shows an end card. The static
 * start method stores the caller's listener and launches the activity with the ad JSON and a
 * close-button delay. onCreate parses that JSON, binds the views and wires the MediaPlayer as a
 * chain: once the TextureView surface exists the player prepares asynchronously, and preparation
 * starts playback, the skip countdown and the quartile timer. Either completion or a skip leads to
 * showEndCard. Tracking URLs from the JSON are reported at each step through EventTracker and
 * AnalyticAdEventUtil, and listener callbacks go through AdEventCallback. The videoStarted flag,
 * shared by prepare, release, pause and resume, keeps lifecycle calls away from a player that has
 * not started yet or has been released.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevia.mobads.R;
import com.elrevia.mobads.plugin.api.EventTracker;
import com.elrevia.mobads.plugin.api.ExceptionReporter;
import com.elrevia.mobads.plugin.callback.AdEventCallback;
import com.elrevia.mobads.plugin.pi.util.DimenUtil;
import com.elrevia.mobads.plugin.pi.util.ScreenUtils;
import com.elrevia.mobads.plugin.pi.util.img.BlurTransform;
import com.elrevia.mobads.plugin.pi.util.img.ImageLoadUtils;
import com.elrevia.mobads.plugin.pi.util.img.RoundTransform;
import com.elrevia.mobads.plugin.player.MediaPlayerUtil;
import com.elrevia.mobads.plugin.player.SimpleTextureRenderView;
import com.elrevia.mobads.plugin.sdkimpl.SCAdSdkImpl;
import com.elrevia.mobads.plugin.sdkimpl.h5.H5WebView;
import com.elrevia.mobads.plugin.utils.AnalyticAdEventUtil;
import com.elrevia.mobads.plugin.view.AdLogoView;
import com.elrevia.mobads.stub.callback.IRewardVideoAdListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardVideoActivity extends Activity {

    /**
     * Static so that start, which has no instance, can hand the listener to the activity it
     * launches. Every AdEventCallback call in this class reads this field, so a later start call
     * redirects the callbacks of an earlier screen that is still open.
     */
    private static IRewardVideoAdListener adListener;
    // The listener of the start that opened this screen.
    private final IRewardVideoAdListener startListener = adListener;

    /**
     * The full ad object parsed from the intent extra. It holds the title, desc, icon, interaction
     * and landingpage values and the clicknotice and shownotice arrays.
     */
    private JSONObject adJson;
    /**
     * The "rewardvideo" child of adJson, holding the video URL, the end-card fields and tracking
     * URL arrays keyed by event name. onCreate finishes when it is missing, so later code reads it
     * without null checks.
     */
    private JSONObject rewardJson;

    private TextView adTitleView;
    private TextView adDescView;
    private TextView adClickButton;
    private ImageView adCloseView;
    private ImageView adIconView;
    private ImageView adImageView;
    private TextView floatAdTitleView;
    private TextView floatAdDescView;
    private TextView floatAdButton;
    private ImageView floatAdIconView;
    private View loadingView;
    private ImageView voiceView;
    private View closeView;
    private View adLayout;
    private View floatAdLayout;
    private View endCardNormalLayout;
    private SimpleTextureRenderView videoView;
    private MediaPlayer mediaPlayer;
    private VideoTimeCountDownView countDownView;
    private Timer progressTimer;

    /**
     * Set by onPause and cleared by onResume, so a resume restarts playback only when a pause came
     * before it.
     */
    private boolean isPaused = false;
    private boolean videoStarted = false;
    /**
     * Only ever 1 or 0 here; toggleMute compares it with 0.5 to pick the next state.
     */
    private float volume = 1.0f;
    /**
     * Selects the end card in showEndCard: "1" is the native layout, "2" inline HTML and "3" a
     * URL. With "0" or any other value only the empty container is shown.
     */
    private String endCardType;
    private String endCardUrl;
    private String endCardHtml;
    private H5WebView endCardWebView;
    /**
     * How long the countdown runs before the skip view may appear: either closeDelay or the full
     * video length, as chosen in onPrepared.
     */
    private int videoDuration;
    private int closeDelay; //视频关闭按钮出现延迟

    /**
     * Coordinates of the last touch on the float bar or the end card. Both touch listeners write
     * them and both click handlers read them; they stay 0 until the first touch.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;
    private float touchDownRawX;
    private float touchDownRawY;
    private float touchUpRawX;
    private float touchUpRawY;
    /**
     * Timestamps in milliseconds attached to click and show reports. responseTime is taken at the
     * start of onCreate, readyTime and showTime near its end.
     */
    private long readyTime;
    private long responseTime;
    private long showTime;

    /**
     * Stores the listener statically before starting the activity, so the new instance captures it
     * as startListener when it is constructed. FLAG_ACTIVITY_NEW_TASK allows a context that is not
     * an Activity. The JSON travels as a string extra and is parsed again in onCreate. A null
     * rewardAdJson throws inside the try and is only reported; no activity starts.
     */
    public static void start(Context context, JSONObject rewardAdJson, int videoCloseShowDelay,
                             IRewardVideoAdListener listener) {
        try {
            adListener = listener;
            Intent intent = new Intent(context, RewardVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("rewardAdJson", rewardAdJson.toString());
            intent.putExtra("videoCloseShowDelay", videoCloseShowDelay);
            context.startActivity(intent);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Fits the TextureView to the video's pixel size. The size is read from the player and checked
     * by isValidSize, then computeDisplaySize turns it into display width and height; an invalid
     * size leaves the view unchanged. Runs on player size changes and on configuration changes.
     */
    private void updateVideoSize() {
        try {
            int w = MediaPlayerUtil.getVideoWidth(mediaPlayer);
            int h = MediaPlayerUtil.getVideoHeight(mediaPlayer);

            SCAdSdkImpl.LoggerHolder.getLogger().log("w:" + w);
            SCAdSdkImpl.LoggerHolder.getLogger().log("h:" + h);

            if (MediaPlayerUtil.isValidSize(w, h)) {
                Pair sizeInfo = MediaPlayerUtil.computeDisplaySize(w, h);
                videoView.setVideoSize((Integer) sizeInfo.first, (Integer) sizeInfo.second);

                SCAdSdkImpl.LoggerHolder.getLogger().log("sizew:" + sizeInfo.first);
                SCAdSdkImpl.LoggerHolder.getLogger().log("sizeh:" + sizeInfo.second);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Starts a repeating progress check every second on the Timer's own thread, after a one-second
     * delay. A running timer makes this return, so at most one runs at a time. The flags live in
     * this TimerTask, so each quartile is reported at most once per timer.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            boolean firstQuartileSent = false;
            boolean midpointSent = false;
            boolean thirdQuartileSent = false;

            @Override
            public void run() {
                try {
                    // Ratio of position to duration. For example, 12000 of 40000 gives 0.3, which
                    // passes only the 0.25 check, so just firstquartile is sent on that tick. If
                    // the position jumped, several thresholds can pass in one tick.
                    double playPercent = (float) MediaPlayerUtil.getCurrentPosition(mediaPlayer) / MediaPlayerUtil.getDuration(mediaPlayer);

                    if (playPercent > 0.25 && !firstQuartileSent) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("send video play 25%.");
                        firstQuartileSent = true;
                        EventTracker.getInstance().report(rewardJson.optJSONArray("firstquartile"));
                    }
                    if (playPercent > 0.50 && !midpointSent) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("send video play 50%.");
                        midpointSent = true;
                        EventTracker.getInstance().report(rewardJson.optJSONArray("midpoint"));
                    }
                    if (playPercent > 0.75 && !thirdQuartileSent) {
                        SCAdSdkImpl.LoggerHolder.getLogger().log("send video play 75%.");
                        thirdQuartileSent = true;
                        EventTracker.getInstance().report(rewardJson.optJSONArray("thirdquartile"));
                    }
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Cancelling and nulling the timer lets startProgressTimer create a new one later; with no
     * timer this does nothing.
     */
    private void stopProgressTimer() {
        if (progressTimer == null) {
            return;
        }
        progressTimer.cancel();
        progressTimer = null;
    }


    /**
     * Flips between muted and full volume, swapping the icon and reporting the mute or unmute
     * URLs. The same value is applied to both channels.
     */
    private void toggleMute() {
        try {
            if (volume > 0.5f) {
                volume = 0f;
                voiceView.setImageResource(R.drawable.srsc_ad_sdk_mute);
                EventTracker.getInstance().report(rewardJson.optJSONArray("mute"));
            } else {
                volume = 1f;
                voiceView.setImageResource(R.drawable.srsc_ad_sdk_sound);
                EventTracker.getInstance().report(rewardJson.optJSONArray("unmute"));
            }
            MediaPlayerUtil.setVolume(mediaPlayer, volume, volume);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Shows the end-card container and stops playback, then fills the container according to
     * endCardType. For "0" or an unknown type no content view is switched and no end-card show
     * event or callback is sent. The close icon is tinted white over the native layout and black
     * over the web view.
     */
    private void showEndCard() {
        try {
            adLayout.setVisibility(View.VISIBLE);
            stopPlayback();
            if ("0".equals(endCardType)) {

            } else if ("1".equals(endCardType)) {
                endCardWebView.setVisibility(View.GONE);
                endCardNormalLayout.setVisibility(View.VISIBLE);
                adCloseView.setColorFilter(Color.WHITE);
                EventTracker.getInstance().report(rewardJson.optJSONArray("endcardshownotice"));
                AdEventCallback.onEndCardShow(adListener);
            } else if ("2".equals(endCardType)) {
                adCloseView.setColorFilter(Color.BLACK);
                endCardNormalLayout.setVisibility(View.GONE);
                endCardWebView.setVisibility(View.VISIBLE);
                endCardWebView.loadData(endCardHtml, "text/html", "utf-8");
                EventTracker.getInstance().report(rewardJson.optJSONArray("endcardshownotice"));
                AdEventCallback.onEndCardShow(adListener);
            } else if ("3".equals(endCardType)) {
                adCloseView.setColorFilter(Color.BLACK);
                endCardNormalLayout.setVisibility(View.GONE);
                endCardWebView.setVisibility(View.VISIBLE);
                endCardWebView.loadUrl(endCardUrl);
                EventTracker.getInstance().report(rewardJson.optJSONArray("endcardshownotice"));
                AdEventCallback.onEndCardShow(adListener);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Hides the float bar, stops the quartile timer and releases the player. Used on completion,
     * on skip and on destroy.
     */
    private void stopPlayback() {
        try {
            floatAdLayout.setVisibility(View.GONE);
            stopProgressTimer();
            MediaPlayerUtil.release(mediaPlayer);
            // The released player is neither paused nor resumed again.
            videoStarted = false;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through the end card's close
     * view or on a failure.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Re-applies the orientation-specific float bar layout and re-fits the video after the
     * configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFloatAdLayout();
        updateVideoSize();
    }

    /**
     * In portrait the bar is full width, centered at the bottom, 15 dp above the edge. In
     * landscape its width is the shorter screen side, for example 1080 on a 2340 by 1080 screen,
     * anchored bottom right. Any other value, including the -99 from getOrientation, leaves the
     * layout unchanged.
     */
    private void updateFloatAdLayout() {
        try {
            int orientation = getOrientation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = layoutParams.rightMargin = DimenUtil.dp2px(0);
                layoutParams.bottomMargin = DimenUtil.dp2px(15);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                floatAdLayout.setLayoutParams(layoutParams);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int width = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = layoutParams.rightMargin = DimenUtil.dp2px(0);
                layoutParams.bottomMargin = DimenUtil.dp2px(15);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                floatAdLayout.setLayoutParams(layoutParams);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Returns -99 when no configuration is available; that value matches no
     * Configuration.ORIENTATION constant.
     */
    private int getOrientation() {
        Configuration config = getResources().getConfiguration();
        if (config == null) {
            return -99;
        }
        return config.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            responseTime = System.currentTimeMillis();

            // Window features must be requested before setContentView, so these calls come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.srsc_ad_sdk_activity_reward_video);

            Intent intent = getIntent();

            // A missing intent, unparseable JSON or a missing rewardvideo object each ends the
            // screen without calling the listener.
            if (intent == null) {
                finish();
                return;
            }

            String rewardAdJson = intent.getStringExtra("rewardAdJson");
            closeDelay = intent.getIntExtra("videoCloseShowDelay", 0);

            // Parse failures are swallowed here; adJson then stays null and the check below closes
            // the screen.
            try {
                adJson = new JSONObject(rewardAdJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adJson == null) {
                finish();
                return;
            }

            rewardJson = adJson.optJSONObject("rewardvideo");
            if (rewardJson == null) {
                finish();
                return;
            }

            String adTitle = adJson.optString("title");
            String adDesc = adJson.optString("desc");
            // "icon" may be an array or a string. The first array element is used, and if it is
            // absent or empty the key is read again as a string.
            JSONArray icon = adJson.optJSONArray("icon");
            String adIcon = "";
            if (icon != null && icon.length() > 0) {
                adIcon = icon.optString(0);
            }
            if (TextUtils.isEmpty(adIcon)) {
                adIcon = adJson.optString("icon");
            }
            // Values 2 and 3 give both buttons download wording; any other value gives them open
            // wording.
            int adInteract = adJson.optInt("interaction");
            String endCardIcon = rewardJson.optString("endcardicon");
            String endCardTitle = rewardJson.optString("endcardtitle");
            String endCardDesc = rewardJson.optString("endcarddesc");
            String endCardImage = rewardJson.optString("endcardimage");
            endCardType = rewardJson.optString("endcardtype");
            endCardUrl = rewardJson.optString("endcardurl");
            endCardHtml = rewardJson.optString("endcardhtml");

            //layout
            adLayout = findViewById(R.id.adLayout);
            // adLayout is the end-card container; it stays hidden until showEndCard.
            adCloseView = findViewById(R.id.adClose);
            adLayout.setVisibility(View.GONE);

            videoView = findViewById(R.id.videoView);
            countDownView = findViewById(R.id.videoProgress);
            closeView = findViewById(R.id.videoClose);

            adIconView = findViewById(R.id.adIcon);
            adImageView = findViewById(R.id.adImage);
            adTitleView = findViewById(R.id.adTitle);
            adDescView = findViewById(R.id.adDesc);
            adClickButton = findViewById(R.id.adClickBt);

            voiceView = findViewById(R.id.videoVoice);

            endCardWebView = findViewById(R.id.adLayoutWebView);
            endCardNormalLayout = findViewById(R.id.adLayoutNormal);

            // The float bar appears only once the video is prepared and is hidden again when
            // playback stops.
            floatAdLayout = findViewById(R.id.floatAd);
            floatAdLayout.setVisibility(View.GONE);
            floatAdIconView = findViewById(R.id.floatAdIcon);
            floatAdTitleView = findViewById(R.id.floatAdTitle);
            floatAdDescView = findViewById(R.id.floatAdDesc);
            floatAdButton = findViewById(R.id.floatAdBt);

            loadingView = findViewById(R.id.loadingLayout);

            // Only the text of both logos is shown; the float bar logo also gets 10 dp of side
            // padding.
            AdLogoView logoView = findViewById(R.id.adLogo);
            logoView.logoImage.setVisibility(View.GONE);

            AdLogoView floatAdLogoView = findViewById(R.id.floatAdLogo);
            floatAdLogoView.logoImage.setVisibility(View.GONE);
            floatAdLogoView.logoText.setPadding(DimenUtil.dp2px(10), floatAdLogoView.logoText.getPaddingTop(),
                    DimenUtil.dp2px(10), floatAdLogoView.logoText.getPaddingBottom());

            // The loading view covers the screen until onPrepared hides it.
            loadingView.setVisibility(View.VISIBLE);

            // The player gets its volume and data source now but is prepared only once the
            // TextureView's surface exists, because onSurfaceTextureAvailable calls prepareAsync.
            mediaPlayer = new MediaPlayer();
            MediaPlayerUtil.setVolume(mediaPlayer, volume, volume);
            MediaPlayerUtil.setDataSource(mediaPlayer, this, rewardJson.optString("video"));
            videoView.setAspectMode(2);
            videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Preparation starts here, so playback cannot begin before there is a surface
                    // to draw on.
                    MediaPlayerUtil.setSurface(mediaPlayer, new Surface(surface));
                    MediaPlayerUtil.prepareAsync(mediaPlayer);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Detaches the player from the surface that is about to go away.
                    MediaPlayerUtil.setSurface(mediaPlayer, null);
                    // Returning true lets the TextureView release the SurfaceTexture.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });

            // Applies the bar layout for the starting orientation; later rotations go through
            // onConfigurationChanged.
            updateFloatAdLayout();

            // Each float bar element is hidden when its value is empty, so the bar shows only what
            // the ad supplies.
            if (TextUtils.isEmpty(adIcon)) {
                floatAdIconView.setVisibility(View.GONE);
            } else {
                floatAdIconView.setVisibility(View.VISIBLE);
                ImageLoadUtils.load(adIcon, floatAdIconView,
                        new RoundTransform(DimenUtil.dp2px(10), 0));
            }
            if (TextUtils.isEmpty(adTitle)) {
                floatAdTitleView.setVisibility(View.GONE);
            } else {
                floatAdTitleView.setVisibility(View.VISIBLE);
                floatAdTitleView.setText(adTitle);
            }
            if (TextUtils.isEmpty(adDesc)) {
                floatAdDescView.setVisibility(View.GONE);
            } else {
                floatAdDescView.setVisibility(View.VISIBLE);
                floatAdDescView.setText(adDesc);
            }
            if (adInteract == 2 || adInteract == 3) {
                floatAdButton.setText("下载");
                adClickButton.setText("点击下载");
            } else {
                floatAdButton.setText("打开");
                adClickButton.setText("点击打开");
            }
            // A float bar click notifies the listener and builds the analytics extras from the
            // bar's size, the last recorded touch and the timestamps. It then opens the landing
            // page and reports the clicknotice URLs.
            floatAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventCallback.notifyClick(adListener);
                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(v.getWidth())
                            ._adviewH(v.getHeight())
                            ._downX(touchDownX)
                            ._downY(touchDownY)
                            ._upX(touchUpX)
                            ._upY(touchUpY)
                            ._downXraw(touchDownRawX)
                            ._downYraw(touchDownRawY)
                            ._upXraw(touchUpRawX)
                            ._upYraw(touchUpRawY)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)
                            ._responseTime(responseTime)
                            ._showTime(showTime);
                    AnalyticAdEventUtil.handleAdClick(adJson.optString("landingpage"), adJson, ext);
                    AnalyticAdEventUtil.reportEventUrls(adJson.optJSONArray("clicknotice"), adJson, ext);
                }
            });
            // Only records coordinates; returning false lets the click listener still run for the
            // same gesture.
            floatAdLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            touchDownRawX = event.getRawX();
                            touchDownRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchUpX = event.getX();
                            touchUpY = event.getY();
                            touchUpRawX = event.getRawX();
                            touchUpRawY = event.getRawY();
                            break;
                    }
                    return false;
                }
            });

            // The native end-card fields are bound now, while hidden, so the layout is ready when
            // showEndCard reveals it. The icon gets rounded corners and the image a blur.
            if (TextUtils.isEmpty(endCardIcon)) {
                adIconView.setVisibility(View.GONE);
            } else {
                adIconView.setVisibility(View.VISIBLE);
                ImageLoadUtils.load(endCardIcon, adIconView,
                        new RoundTransform(DimenUtil.dp2px(7), 0));
            }
            if (TextUtils.isEmpty(endCardImage)) {
                adImageView.setVisibility(View.GONE);
            } else {
                adImageView.setVisibility(View.VISIBLE);
                ImageLoadUtils.load(endCardImage, adImageView, new BlurTransform());
            }
            if (TextUtils.isEmpty(endCardTitle)) {
                adTitleView.setVisibility(View.GONE);
            } else {
                adTitleView.setVisibility(View.VISIBLE);
                adTitleView.setText(endCardTitle);
            }
            if (TextUtils.isEmpty(endCardDesc)) {
                adDescView.setVisibility(View.GONE);
            } else {
                adDescView.setVisibility(View.VISIBLE);
                adDescView.setText(endCardDesc);
            }
            // Opening a URL from the end-card web view triggers nothing here.
            endCardWebView.setListener(new H5WebView.WebViewListener() {
                @Override
                public void onUrlOpened() {

                }
            });
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMute();
                }
            });
            // Same click handling as the float bar, except that the reported view size is the
            // end-card container's, not the button's.
            adClickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventCallback.notifyClick(adListener);
                    AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                            ._adviewW(adLayout.getWidth())
                            ._adviewH(adLayout.getHeight())
                            ._downX(touchDownX)
                            ._downY(touchDownY)
                            ._upX(touchUpX)
                            ._upY(touchUpY)
                            ._downXraw(touchDownRawX)
                            ._downYraw(touchDownRawY)
                            ._upXraw(touchUpRawX)
                            ._upYraw(touchUpRawY)
                            ._clickTime(System.currentTimeMillis())
                            ._readyTime(readyTime)
                            ._responseTime(responseTime)
                            ._showTime(showTime);
                    AnalyticAdEventUtil.handleAdClick(adJson.optString("landingpage"), adJson, ext);
                    AnalyticAdEventUtil.reportEventUrls(adJson.optJSONArray("clicknotice"), adJson, ext);
                }
            });
            // Touches on the end card write the same shared fields as the float bar, so the
            // reported coordinates come from whichever view was touched last.
            adLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            touchDownRawX = event.getRawX();
                            touchDownRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchUpX = event.getX();
                            touchUpY = event.getY();
                            touchUpRawX = event.getRawX();
                            touchUpRawY = event.getRawY();
                            break;
                    }
                    return false;
                }
            });
            // The close path from the end card: reports endcardclosenotice, notifies the listener
            // of the close and finishes the activity.
            adCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance().report(rewardJson.optJSONArray("endcardclosenotice"));
                    AdEventCallback.notifyClose(adListener);
                    finish();
                }
            });

            // Hidden until the countdown ends while the video is playing.
            closeView.setVisibility(View.GONE);
            // A skip shows the end card, which already stops playback, then reports playclosemid
            // and calls the skip callback.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEndCard();
                    EventTracker.getInstance().report(rewardJson.optJSONArray("playclosemid"));
                    AdEventCallback.onVideoSkip(adListener);
                    stopPlayback();
                }
            });
            countDownView.setListener(new VideoTimeCountDownView.CountDownListener() {
                @Override
                public void onCountDown() {
                    countDownView.setVisibility(View.INVISIBLE);
                    countDownView.release();
                    // The close delay is over: the video may now be skipped while it plays.
                    if (videoStarted) {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // A playback error reports the failure with the error code and closes the screen.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AdEventCallback.notifyFailed(adListener, "播放失败", "" + what);
                    finish();
                    // Handled: false would make MediaPlayer also call the completion listener,
                    // which reports a video end (a reward) for a video that failed.
                    return true;
                }
            });
            // Chooses how long the countdown runs. For example, closeDelay 5000 with a 30000 video
            // gives 5000 and a 5-to-0 countdown, while closeDelay 0 or 40000 falls back to 30000.
            // A result of zero or less ends the screen without starting playback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        int duration = MediaPlayerUtil.getDuration(mp);
                        if (closeDelay > 0 && closeDelay <= duration) {
                            videoDuration = closeDelay;
                        } else {
                            videoDuration = duration;
                        }
                        if (videoDuration <= 0) {
                            finish();
                            return;
                        }

                        // Once prepared, playback, the float bar, the playstart report, the start
                        // callback, the countdown and the quartile timer all begin together.
                        MediaPlayerUtil.start(mediaPlayer);

                        floatAdLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        EventTracker.getInstance().report(rewardJson.optJSONArray("playstart"));
                        AdEventCallback.notifyVideoStart(adListener);
                        // The range is in whole seconds, so 5000 becomes 5 down to 0; the exact
                        // value goes to setDuration.
                        countDownView.setRange(videoDuration / 1000, 0);
                        countDownView.setDuration(videoDuration);
                        countDownView.start();
                        startProgressTimer();

                        // This flag lets onPause and onResume leave the player alone before it is
                        // prepared and after it is released.
                        videoStarted = true;
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }
            });
            // On a natural end the timer stops, the end card is shown, playend is reported and the
            // completion callback runs.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopProgressTimer();
                    showEndCard();
                    EventTracker.getInstance().report(rewardJson.optJSONArray("playend"));
                    AdEventCallback.notifyVideoComplete(adListener);
                }
            });
            // Re-fits the view whenever the player reports new video dimensions.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    updateVideoSize();
                }
            });

            // Show tracking is sent once per onCreate, before the video is prepared; the touch
            // fields are still 0 here because no touch has happened yet.
            readyTime = System.currentTimeMillis();
            showTime = System.currentTimeMillis();
            AnalyticAdEventUtil.EXT ext = AnalyticAdEventUtil.createExt()
                    ._adviewW(videoView.getWidth())
                    ._adviewH(videoView.getHeight())
                    ._downX(touchDownX)
                    ._downY(touchDownY)
                    ._upX(touchUpX)
                    ._upY(touchUpY)
                    ._downXraw(touchDownRawX)
                    ._downYraw(touchDownRawY)
                    ._upXraw(touchUpRawX)
                    ._upYraw(touchUpRawY)
                    ._clickTime(System.currentTimeMillis())
                    ._readyTime(readyTime)
                    ._responseTime(responseTime)
                    ._showTime(showTime);
            AnalyticAdEventUtil.reportSomeEventUrls(adJson.optJSONArray("shownotice"), adJson, ext);
        } catch (Throwable e) {
            // Any failure during setup is reported, passed to the listener as a failure, and
            // closes the screen.
            ExceptionReporter.report(e);
            AdEventCallback.notifyFailed(adListener, "exception", "");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releases the player whether or not it ever started playing.
            stopPlayback();
            // The listener is cleared so that no callback reaches the caller after destruction,
            // unless a newer screen has already set its own.
            if (adListener == startListener) {
                adListener = null;
            }
            // Frees the end-card web view together with the activity.
            endCardWebView.destroy();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only a started player that has not been released. The countdown stops too, so the
        // skip view cannot appear while the video is paused.
        if (videoStarted) {
            MediaPlayerUtil.pause(mediaPlayer);
            countDownView.stop();
            EventTracker.getInstance().report(rewardJson.optJSONArray("pause"));
        }
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only after a matching pause, so the first onResume after onCreate leaves a
        // player that is still preparing alone.
        if (videoStarted && isPaused) {
            MediaPlayerUtil.start(mediaPlayer);
            countDownView.start();
            EventTracker.getInstance().report(rewardJson.optJSONArray("resume"));
        }
        isPaused = false;
    }
}
