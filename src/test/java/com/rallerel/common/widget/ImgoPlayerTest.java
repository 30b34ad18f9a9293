/*
 * Plays a URL through ImgoPlayer in PlayerUtil mode 0 on Robolectric's shadow MediaPlayer, which
 * only knows media registered with addMediaInfo. The URL is given a 60 s duration and a 100 ms
 * preparation delay first. The test then gives the player's first child, its SurfaceView, a
 * surface by calling the holder's callbacks. Finally it starts playback and advances the main
 * looper so that preparation completes and the prepared listener calls start.
 */
package com.rallerel.common.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallerel.common.animation.PlayerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImgoPlayerTest {
	private static final String URL = "http://video.example/clip.mp4";

	@Test
	public void playsOnTheSystemCore() {
		// MediaInfo takes a duration of 60000 ms and a preparation delay of 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 100));
		PlayerUtil.setMode(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImgoPlayer player = new ImgoPlayer(activity);
		activity.setContentView(player);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
			}
		});
		// the host gives the core its surface
		SurfaceView core = (SurfaceView) player.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(core)).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself, so each registered callback is told
		// directly that one was created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}

		player.play("clip", URL, "42");
		// Preparation is delayed by 100 ms, so the player is not yet playing right after play.
		assertFalse(player.isPlaying());
		// 500 ms covers the 100 ms delay, so the prepared listener has run and started playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertTrue(player.isInPlaybackState());
		assertTrue(player.isPlaying());
		player.destroy();
	}
}
