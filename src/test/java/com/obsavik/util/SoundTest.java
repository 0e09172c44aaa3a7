/*
 * Tests sound effects, background music and raw PCM playback in SoundManager. It reads the
 * manager's private fields through get and inspects Robolectric shadows of SoundPool, MediaPlayer
 * and AudioTrack. Effects play on a separate SoundThread, so the test polls the pool until the
 * expected number of playbacks appears. The music test follows the player through caching, a start
 * position and the activity's pause and resume.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obsavik.hps.AppTest;
import com.obsavik.util.sound.SoundThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

/** Sound effects, music, PCM buffers. */
public class SoundTest extends AppTest {
	/**
	 * Reads a field by name, bypassing access checks. A Class argument reads a static field of
	 * that class; any other object reads an instance field declared on its own class, because
	 * getDeclaredField does not search superclasses.
	 */
	@SuppressWarnings("unchecked")
	static <T> T get(Object cOwner, String szField) throws Exception {
		Class<?> c = cOwner instanceof Class ? (Class<?>) cOwner : cOwner.getClass();
		Field f = c.getDeclaredField(szField);
		f.setAccessible(true);
		return (T) f.get(cOwner);
	}

	/**
	 * Polls every 20 ms, at most 200 times (about 4 s), until nCount playbacks of the resource are
	 * recorded. With bNotify it also marks the resource loaded. That call throws until the pool
	 * has been asked to load the resource, so the exception is ignored.
	 */
	private static void awaitPlays(ShadowSoundPool cPool, int nRes, int nCount, boolean bNotify) throws Exception {
		for (int i = 0; cPool.getResourcePlaybacks(nRes).size() < nCount; ++i) {
			assertTrue("SE never played", i < 200);
			try {
				if (bNotify) {
					cPool.notifyResourceLoaded(nRes, true);
				}
			} catch (IllegalArgumentException e) {
				// not asked to load yet
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void soundEffectLoadsPlaysAndReleases() throws Exception {
		SoundThread cThread = get(SoundManager.class, "m_cSEThread");
		ShadowSoundPool cPool = shadowOf((SoundPool) get(cThread, "m_cPool"));
		int nRes = SoundConstant.se[1];
		SoundManager.PlaySE(1, 0.5f);
		awaitPlays(cPool, nRes, 1, true);
		// Indexes -1 and se.length are out of range and play nothing. Index 2 plays the same
		// resource as index 1, so the second playback recorded for nRes is the one at 0.25.
		SoundManager.PlaySE(-1, 1f);
		SoundManager.PlaySE(SoundConstant.se.length, 1f);
		SoundManager.PlaySE(2, 0.25f);
		awaitPlays(cPool, nRes, 2, false);
		assertEquals(0.5f, cPool.getResourcePlaybacks(nRes).get(0).leftVolume, 0);
		assertEquals(0.25f, cPool.getResourcePlaybacks(nRes).get(1).rightVolume, 0);
		// Destroying the activity must end the effect thread within 5 s.
		m_cController.pause().stop().destroy();
		cThread.join(5000);
		assertFalse(cThread.isAlive());
	}

	@Test
	public void musicLoopsCachesAndFollowsTheApp() throws Exception {
		SoundManager.PlayBGM(0, true);
		MediaPlayer cPlayer = get(SoundManager.class, "m_cBGMPlayer");
		assertEquals(SoundConstant.bgm[0], shadowOf(cPlayer).getSourceResId());
		assertTrue(cPlayer.isPlaying() && cPlayer.isLooping());
		// Caching prepares track 2 at 500 ms without starting it. The following PlayBGM(2) reuses
		// that same player and starts it from there.
		SoundManager.CacheBGM(2, 500);
		idle();
		MediaPlayer cCached = get(SoundManager.class, "m_cBGMPlayer");
		assertFalse(cCached.isPlaying());
		SoundManager.PlayBGM(2, false);
		assertSame(cCached, get(SoundManager.class, "m_cBGMPlayer"));
		assertTrue(cCached.isPlaying());
		assertEquals(500, cCached.getCurrentPosition());
		m_cController.pause();
		assertFalse(SoundManager.IsBGMPlaying());
		m_cController.resume();
		assertTrue(SoundManager.IsBGMPlaying());
		// After PauseBGM(true), resuming the activity does not restart the music.
		SoundManager.PauseBGM(true);
		m_cController.pause().resume();
		assertFalse(SoundManager.IsBGMPlaying());
		// A decode failure on track 1's resource URI makes caching leave no player at all.
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + m_cActivity.getPackageName() + "/"
				+ SoundConstant.bgm[1]), new IOException("cannot decode"));
		SoundManager.CacheBGM(1, 500);
		assertNull(get(SoundManager.class, "m_cBGMPlayer"));
	}

	@Test
	public void bufferPlaysAtPitchUntilStopped() throws Exception {
		SoundManager.PlayBuffer(new byte[8820], 1.5f);
		AudioTrack cTrack = get(SoundManager.class, "m_cAT");
		assertEquals(44100, cTrack.getSampleRate());
		// Pitch 1.5 scales the 44100 Hz sample rate to a playback rate of 44100 × 1.5 = 66150.
		assertEquals(66150, cTrack.getPlaybackRate());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, cTrack.getPlayState());
		SoundManager.StopBuffer();
		// Stopping releases the track, so it reports uninitialised, and clears the field.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, cTrack.getState());
		assertNull(get(SoundManager.class, "m_cAT"));
	}
}
