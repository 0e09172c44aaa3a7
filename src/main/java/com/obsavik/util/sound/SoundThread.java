package com.obsavik.util.sound;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import android.media.SoundPool;

import com.obsavik.hps.MainActivity;
import com.obsavik.util.HLLog;
import com.obsavik.util.SoundConstant;

/**
 * Owns the SE pool. Every request runs on this thread: an effect is loaded from its raw resource
 * the first time it is asked for and played once the load is complete.
 */
public class SoundThread extends Thread
{
	///////////////////////////////////////////////////////////////
	private SoundPool					m_cPool;
	private LinkedBlockingQueue<Runnable>	m_cQueue = new LinkedBlockingQueue<Runnable>();
	private boolean						m_bRunning = true;

	// raw resource id -> pool sound id
	private HashMap<Integer, Integer>	m_cSoundIDs = new HashMap<Integer, Integer>();
	// pool sound id -> volume to play at when its load completes
	private HashMap<Integer, Float>		m_cPending = new HashMap<Integer, Float>();

	///////////////////////////////////////////////////////////////
	public SoundThread(SoundPool cPool)
	{
		super("SoundThread");
		m_cPool = cPool;

		// The listener runs on another thread, so the result is queued to this one.
		m_cPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool cPool, final int nSoundID, final int nStatus)
			{
				m_cQueue.add(new Runnable() { public void run() { OnLoaded(nSoundID, nStatus); } });
			}
		});
	}

	///////////////////////////////////////////////////////////////
	public void tryPlaySE(final int nID, final float fVolume)
	{
		m_cQueue.add(new Runnable() { public void run() { PlaySE(nID, fVolume); } });
	}

	///////////////////////////////////////////////////////////////
	public void UnloadAndRelease()
	{
		m_cQueue.add(new Runnable() { public void run() { Release(); } });
	}

	///////////////////////////////////////////////////////////////
	@Override
	public void run()
	{
		try
		{
			while (m_bRunning)
			{
				m_cQueue.take().run();
			}
		}
		catch (InterruptedException e)
		{
			HLLog.Log("SoundThread interrupted");
		}
	}

	///////////////////////////////////////////////////////////////
	private void PlaySE(int nID, float fVolume)
	{
		if (nID < 0 || nID >= SoundConstant.se.length)
		{
			return;
		}

		Integer cSoundID = m_cSoundIDs.get(SoundConstant.se[nID]);
		if (cSoundID == null)
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if (cMain == null)
			{
				return;
			}

			int nSoundID = m_cPool.load(cMain, SoundConstant.se[nID], 1);
			m_cSoundIDs.put(SoundConstant.se[nID], nSoundID);
			m_cPending.put(nSoundID, fVolume);
		}
		else if (m_cPending.containsKey(cSoundID))
		{
			// still loading: it plays once, at the latest volume
			m_cPending.put(cSoundID, fVolume);
		}
		else
		{
			m_cPool.play(cSoundID, fVolume, fVolume, 1, 0, 1.0f);
		}
	}

	///////////////////////////////////////////////////////////////
	private void OnLoaded(int nSoundID, int nStatus)
	{
		Float cVolume = m_cPending.remove(nSoundID);
		if (nStatus != 0)
		{
			HLLog.Log("SE load error:" + nStatus);
		}
		else if (cVolume != null)
		{
			m_cPool.play(nSoundID, cVolume, cVolume, 1, 0, 1.0f);
		}
	}

	///////////////////////////////////////////////////////////////
	private void Release()
	{
		for (Integer cSoundID : m_cSoundIDs.values())
		{
			m_cPool.unload(cSoundID);
		}
		m_cSoundIDs.clear();
		m_cPending.clear();

		m_cPool.release();
		m_bRunning = false;
	}
}
