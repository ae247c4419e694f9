/*
 * Wraps single MediaPlayer calls in static helpers that catch every Throwable, so a call made in
 * the wrong player state, or on a released player, does not reach the caller. Setters and controls
 * fail silently, with two of them printing the stack trace, while the four getters turn a failure
 * into -1. computeDisplaySize is separate, pure arithmetic that fits a video's aspect ratio inside
 * the screen.
 */
package com.elrevia.mobads.plugin.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Pair;
import android.view.Surface;

import com.elrevia.mobads.plugin.pi.util.ScreenUtils;

public class MediaPlayerUtil {

    static public void start(MediaPlayer player) {
        try {
            player.start();
        } catch (Throwable e) {
        }
    }

    static public void setVolume(MediaPlayer player, float leftVolume, float rightVolume) {
        try {
            player.setVolume(leftVolume, rightVolume);
        } catch (Throwable e) {
        }
    }

    /**
     * The string is parsed as a Uri, so it can be a file path, content URI or network URL; a
     * failure is printed, not rethrown.
     */
    static public void setDataSource(MediaPlayer player, Context context, String dataSource) {
        try {
            player.setDataSource(context, Uri.parse(dataSource));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static public void setSurface(MediaPlayer player, Surface surface) {
        try {
            player.setSurface(surface);
        } catch (Throwable e) {
        }
    }

    static public boolean isValidSize(int width, int height) {
        return width > 0 && height > 0;
    }

    /**
     * 计算显示大小
     */
    static public Pair<Integer, Integer> computeDisplaySize(int videoWidth, int videoHeight) {
        // Starts from the full screen and shrinks one side to match the video. If the video size
        // is unknown (either side zero or negative), it falls back to a square of the screen's
        // shorter side.
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int min = Math.min(screenWidth, screenHeight);
        Float aspectRatio = null;
        Float inverseAspectRatio = null;
        if (isValidSize(videoWidth, videoHeight)) {
            aspectRatio = (videoHeight * 1.0f) / videoWidth;
            inverseAspectRatio = (videoWidth * 1.0f) / videoHeight;
        }
        if (aspectRatio == null) {
            return new Pair<>(Integer.valueOf(min), Integer.valueOf(min));
        }
        // If full screen width would make the video too tall, width is cut instead. Example:
        // screen 1080x1920 and video 1920x1080 give ratio 0.5625, and 607 ≤ 1920, so the result is
        // 1080x607. Screen 2340x1080 with video 1080x1920 gives 4160 > 1080, so width becomes 607.
        if (((int) (screenWidth * aspectRatio)) > screenHeight) {
            screenWidth = (int) (screenHeight * inverseAspectRatio);
        } else {
            screenHeight = (int) (screenWidth * aspectRatio);
        }
        return new Pair<>(Integer.valueOf(screenWidth), Integer.valueOf(screenHeight));
    }

    static public void pause(MediaPlayer player) {
        try {
            player.pause();
        } catch (Throwable e) {
        }
    }

    static public void release(MediaPlayer player) {
        try {
            player.release();
        } catch (Throwable e) {
        }
    }

    /**
     * Only starts preparation; readiness is reported later through the player's own listeners.
     */
    static public void prepareAsync(MediaPlayer player) {
        try {
            player.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 marks a failed query, which callers must tell apart from a real zero position.
     */
    static public int getCurrentPosition(MediaPlayer player) {
        try {
            return player.getCurrentPosition();
        } catch (Throwable e) {
            return -1;
        }
    }

    static public int getDuration(MediaPlayer player) {
        try {
            return player.getDuration();
        } catch (Throwable e) {
            return -1;
        }
    }

    static public int getVideoWidth(MediaPlayer player) {
        try {
            return player.getVideoWidth();
        } catch (Throwable e) {
            return -1;
        }
    }

    static public int getVideoHeight(MediaPlayer player) {
        try {
            return player.getVideoHeight();
        } catch (Throwable e) {
            return -1;
        }
    }


}
