/*
 * Static audio front end with three independent outputs: short effects go through a started
 * SoundThread that wraps a SoundPool, background music goes through a single MediaPlayer, and raw
 * PCM bytes go through a single static-mode AudioTrack. Initialize must run before PlaySE does
 * anything, since effects are dropped while the thread is null. Music can be prepared ahead of
 * time by CacheBGM and then started by PlayBGM with the same index. The app pause and resume hooks
 * pause the music and restart it only if it had been playing. Release tears down all three
 * outputs.
 */
package com.obsavik.util;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obsavik.hps.MainActivity;
import com.obsavik.util.sound.SoundThread;

public class SoundManager
{
	///////////////////////////////////////////////////////////////
	private static SoundThread		m_cSEThread = null;		// for SE

	private static MediaPlayer  	m_cBGMPlayer = null;	// for BGM

	private static AudioTrack 		m_cAT = null;			// for playing sound buffer data (simple version)
	

	///////////////////////////////////////////////////////////////
	//Pause & resume
	private static boolean m_bResumeBGMonResumeApp = false;

	///////////////////////////////////////////////////////////////
	//BGM cache
	private static int			 	m_nLastCachedBGM = -1;

	///////////////////////////////////////////////////////////////
	public static void Initialize(Activity cMaster)
	{
		// The hardware volume keys then adjust the music stream, which both the effect pool and
		// the PCM track play on.
		cMaster.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The pool allows up to 10 simultaneous streams, with source quality 0.
		m_cSEThread = new SoundThread(new SoundPool(10, AudioManager.STREAM_MUSIC, 0));
		m_cSEThread.start();

		// The value -1 means that no music is cached.
		m_nLastCachedBGM = -1;
	}

	///////////////////////////////////////////////////////////////
	public static void PlaySE(int nID, float fVolume)
	{
		if (m_cSEThread != null)
		{
			m_cSEThread.tryPlaySE(nID, fVolume);
		}
	}

	///////////////////////////////////////////////////////////////
	public static void StopBGM()
	{
		if (m_cBGMPlayer != null)
		{
			// release frees the player entirely, so a cached track is lost as well and the next
			// play must create a new player.
			m_cBGMPlayer.release();
			m_cBGMPlayer = null;
		}
	}

	///////////////////////////////////////////////////////////////
	public static void CacheBGM(int nBGMIndex, int nMilliSec)
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (cMain != null)
		{
			StopBGM();

			//Start caching BGM
			try
			{
				// The player is created and positioned but not started; for example, CacheBGM(2,
				// 5000) leaves track 2 ready at five seconds for PlayBGM(2, ...).
				m_cBGMPlayer = MediaPlayer.create(cMain, SoundConstant.bgm[nBGMIndex]);
				if (m_cBGMPlayer != null)
				{
					m_cBGMPlayer.seekTo(nMilliSec);
				}

				// The index is recorded even when create returned null; PlayBGM then sees a null
				// player and rebuilds the track from the start.
				m_nLastCachedBGM = nBGMIndex;
			}
			catch (IllegalStateException e)
			{
				HLLog.Log("CacheBGM error1:" + e.getMessage());
			}
		}
	}

	///////////////////////////////////////////////////////////////
	public static void PlayBGM(int nBGMIndex, boolean bLooping)
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (cMain != null)
		{
			if (m_nLastCachedBGM == nBGMIndex && m_cBGMPlayer != null)
			{
				// The cache is consumed here, so a second PlayBGM with the same index rebuilds the
				// player and starts from zero.
				m_nLastCachedBGM = -1;

				m_cBGMPlayer.setLooping(bLooping);
				m_cBGMPlayer.start();
			}
			else
			{
				m_nLastCachedBGM = -1;
				StopBGM();

				// An index at or beyond the table length leaves the music stopped.
				if (SoundConstant.bgm.length > nBGMIndex)
				{
					m_cBGMPlayer = MediaPlayer.create(cMain, SoundConstant.bgm[nBGMIndex]);
					if (m_cBGMPlayer != null)
					{
						m_cBGMPlayer.setLooping(bLooping);
						m_cBGMPlayer.start();
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////
	public static void OnPauseApp()
	{
		// Remembering whether music was playing keeps OnResumeApp from starting music that was
		// paused or never started.
		m_bResumeBGMonResumeApp = IsBGMPlaying();
		if (m_bResumeBGMonResumeApp)
		{
			PauseBGM(true);
		}
	}

	///////////////////////////////////////////////////////////////
	public static void OnResumeApp()
	{
		if (m_bResumeBGMonResumeApp)
		{
			m_bResumeBGMonResumeApp = false;

			PauseBGM(false);
		}
	}

	///////////////////////////////////////////////////////////////
	public static void EnableBGM(boolean bEnable)
	{
		if (m_cBGMPlayer != null)
		{
			// Only the looping flag changes; current playback continues either way.
			m_cBGMPlayer.setLooping(bEnable);
		}
	}

	///////////////////////////////////////////////////////////////
	public static void PauseBGM(boolean bPause)
	{
		if (m_cBGMPlayer != null)
		{
			// A pause acts only on a playing player and a resume only on a stopped one, so
			// repeated calls have no further effect.
			if (m_cBGMPlayer.isPlaying())
			{
				if (bPause) m_cBGMPlayer.pause();
			}
			else
			{
				if (!bPause) m_cBGMPlayer.start();
			}
		}
	}

	///////////////////////////////////////////////////////////////
	public static void Release()
	{
		if (m_cSEThread != null)
		{
			m_cSEThread.UnloadAndRelease();
		}

		StopBuffer();
		StopBGM();
	}

	///////////////////////////////////////////////////////////////
	public static void SetBGMVolume(float fVolume)
	{
		// The same volume is applied to the left and right channels.
		if (m_cBGMPlayer != null) m_cBGMPlayer.setVolume(fVolume, fVolume);
	}

	///////////////////////////////////////////////////////////////
	public static boolean IsBGMPlaying()
	{
		return (m_cBGMPlayer != null && m_cBGMPlayer.isPlaying());
	}

	///////////////////////////////////////////////////////////////
	public static void PlayBuffer(byte[] data, float pitch)
	{
		// Any previous track is stopped and released first, so only one buffer plays at a time.
		StopBuffer();

		try
		{
			// Static mode needs the buffer size up front; 16-bit mono uses 2 bytes per sample, so
			// 88200 bytes last one second at pitch 1.
			m_cAT = new AudioTrack(AudioManager.STREAM_MUSIC,
								   44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
								   data.length, AudioTrack.MODE_STATIC);

			m_cAT.write(data, 0, data.length);
			// Pitch scales the sample rate. For example, a pitch of 1.5 gives 66150 Hz, which is
			// higher and shorter. A static track takes a rate only once written.
			m_cAT.setPlaybackRate((int)(44100 * pitch));
			m_cAT.play();
		}
		catch (Exception e)
		{
			// playback errors are ignored
		}
	}

	///////////////////////////////////////////////////////////////
	public static void StopBuffer()
	{
		if (m_cAT != null)
		{
			try
			{
				m_cAT.stop();
			}
			catch (Exception e)
			{
				// stop errors are ignored; the track is still released
			}
			// release runs even when stop threw, so the native track is freed and the field
			// cleared.
			m_cAT.release();
			m_cAT = null;
		}
	}
}
