/*
 * Tests the own-network reward video from load to close. A load leaves a started intent for
 * RewardVideoActivity. play registers media info for the video URL with Robolectric's MediaPlayer
 * shadow, builds the activity, and hands its TextureView a surface so playback can begin. The
 * tests then tap the mute, float-ad, skip, end-card and close controls, and check the callback
 * events and the notice and log requests the server received. A static single-load guard is
 * cleared before each test, and the Choreographer is paused so frames advance only with the clock.
 */
package com.elrevia.mobads.plugin.sdkimpl.yna.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;

import com.elrevia.mobads.R;
import com.elrevia.mobads.SdkTestBase;
import com.elrevia.mobads.plugin.sdkimpl.ads.RewardVideoLoader;
import com.elrevia.mobads.stub.SCAdSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class RewardVideoTest extends SdkTestBase {

    @Before
    public void clearGuard() throws Exception {
        // The single-load guard is static and outlives the previous test.
        Field loading = RewardVideoLoader.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.set(null, false);
        // Frames only as the clock moves, so the countdown animation does not run the clock on.
        ShadowChoreographer.setPaused(true);
    }

    private void load(String slot) {
        SCAdSDK.getINS().loadRewardVideoAd(slot, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity, callback(slot));
    }

    private Intent started() {
        Intent[] found = new Intent[1];
        // The waitUntil result is ignored, so when nothing starts this returns null and the caller
        // fails on it.
        waitUntil(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return found[0];
    }

    /** The device's part: the video's media info, the started activity, its surface. */
    private RewardVideoActivity play(Intent intent, ShadowMediaPlayer.MediaInfo info) {
        assertEquals(RewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The media info must be keyed to the exact URL the activity plays. MediaInfo(6000, 300)
        // is a 6000 ms video ready after 300 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity,
                Uri.parse(server.base() + "/static/reward-video.mp4")), info);
        RewardVideoActivity video = Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get();
        TextureView view = video.findViewById(R.id.videoView);
        // Robolectric never makes the surface available by itself, so the listener is called
        // directly with a 1080x1920 size.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return video;
    }

    private void assertRequested(String... requests) {
        List<String> received = server.requests();
        for (String request : requests) {
            // Matches whole request lines, such as "GET /notice/mute?ad=reward", exactly.
            assertTrue(request + " in " + received, received.contains(request));
        }
    }

    @Test
    public void ownRewardPlaysToEndCardAndReportsInOrder() {
        load("reward-own");
        // The second load arrives while the first is still in flight. The checks below expect only
        // one started activity and one ad request.
        load("reward-own");
        RewardVideoActivity video = play(started(), new ShadowMediaPlayer.MediaInfo(6000, 300));
        idle(1000);
        assertNull("second load while loading is ignored", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, server.requests("/ssp/v1/ads").size());
        // Two taps on the voice control, mute then unmute, produce one notice each.
        video.findViewById(R.id.videoVoice).performClick();
        video.findViewById(R.id.videoVoice).performClick();
        // The float-ad tap gives the first onAdClicked, and the end-card tap below gives the
        // second.
        video.findViewById(R.id.floatAd).performClick();
        waitFor("reward-own.onVideoPlayComplete");
        assertEquals(View.VISIBLE, video.findViewById(R.id.adLayout).getVisibility());
        video.findViewById(R.id.adClickBt).performClick();
        video.findViewById(R.id.adClose).performClick();
        assertTrue(video.isFinishing());
        // Waits for the asynchronous notices and logs, ignoring the timeout so that the assertions
        // below report what is missing.
        waitUntil(() -> server.requests("/log").size() >= 3 && server.requests("/notice/").size() >= 14, 3000);
        assertEquals(Arrays.asList("reward-own.onAdClicked", "reward-own.onVideoPlayComplete",
                "reward-own.onAdClicked", "reward-own.onAdClosed"), events());
        assertRequested("GET /notice/show?ad=reward", "GET /notice/playstart?ad=reward",
                "GET /notice/firstquartile?ad=reward", "GET /notice/midpoint?ad=reward",
                "GET /notice/thirdquartile?ad=reward", "GET /notice/playend?ad=reward",
                "GET /notice/mute?ad=reward", "GET /notice/unmute?ad=reward",
                "GET /notice/endcardshow?ad=reward", "GET /notice/endcardclose?ad=reward",
                "GET /notice/click?ad=reward");
        String log = String.join("\n", server.requests("/log"));
        // Splitting on the marker and subtracting one counts its occurrences across the joined
        // log.
        assertEquals(2, log.split("action=click").length - 1);
        assertTrue(log, log.contains("action=close"));
        // The guard is down again: a new load fetches a new ad.
        load("reward-own");
        assertNotNull(started());
    }

    @Test
    public void skipShowsAfterTheCloseDelayAndEndsThePlayForGood() {
        load("reward-own");
        Intent intent = started();
        // The extra shortens the skip button's delay to 2000 for this play.
        intent.putExtra("videoCloseShowDelay", 2000);
        RewardVideoActivity video = play(intent, new ShadowMediaPlayer.MediaInfo(6000, 300));
        View skip = video.findViewById(R.id.videoClose);
        assertEquals(View.GONE, skip.getVisibility());
        assertTrue(waitUntil(() -> skip.getVisibility() == View.VISIBLE, 3000));
        skip.performClick();
        // Skipping shows the end card straight away.
        assertEquals(View.VISIBLE, video.findViewById(R.id.adLayout).getVisibility());
        // The skipped video is neither paused nor resumed with the screen.
        video.onPause();
        video.onResume();
        video.findViewById(R.id.adClose).performClick();
        waitFor("reward-own.onAdClosed");
        assertTrue(waitUntil(() -> server.requests().contains("GET /notice/playclosemid?ad=reward"), 3000));
        // A pause notice would show that the skipped video still followed the screen's lifecycle.
        assertFalse(server.requests().contains("GET /notice/pause?ad=reward"));
        // A new screen, started before the old one is destroyed, keeps its listener.
        load("reward-own");
        Intent next = started();
        // The old screen is destroyed only after the new intent exists. Its teardown must leave
        // the new screen's listener in place, so the one click below is the only onAdClicked in
        // this test.
        video.onDestroy();
        play(next, new ShadowMediaPlayer.MediaInfo(6000, 300)).findViewById(R.id.floatAd).performClick();
        assertEquals(1, events().stream().filter("reward-own.onAdClicked"::equals).count());
    }

    @Test
    public void videoThatFailsToPlayFailsTheLoadWithoutReward() {
        load("reward-own");
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(6000, 300);
        // Playback fails 1000 into the video with error codes 1 and 0. The expected failure event
        // carries that same 1.
        broken.scheduleErrorAtOffset(1000, 1, 0);
        RewardVideoActivity video = play(started(), broken);
        waitFor("reward-own.onAdFailed(播放失败, 1)");
        idle(1000);
        assertTrue(video.isFinishing());
        // The failure is the only event: no exposure, reward or close follows it, and no playend
        // notice is sent.
        assertEquals(Arrays.asList("reward-own.onAdFailed(播放失败, 1)"), events());
        assertFalse(server.requests().contains("GET /notice/playend?ad=reward"));
    }

    @Test
    public void primaryWithoutAdFallsToDefaultCampaign() {
        load("reward-default");
        Intent intent = started();
        // The primary source has no ad for this slot, so the intent already carries the default
        // campaign's ad.
        assertTrue(intent.getStringExtra("rewardAdJson").contains("Default reward ad"));
        RewardVideoActivity video = play(intent, new ShadowMediaPlayer.MediaInfo(3000, 100));
        waitFor("reward-default.onVideoPlayComplete");
        video.findViewById(R.id.adClose).performClick();
        waitFor("reward-default.onAdClosed");
        // The default campaign reports its own notices, keyed "ad=reward-default".
        waitUntil(() -> server.requests().contains("GET /notice/playend?ad=reward-default"), 3000);
        assertRequested("GET /notice/playstart?ad=reward-default", "GET /notice/playend?ad=reward-default");
    }
}
