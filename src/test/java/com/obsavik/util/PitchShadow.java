package com.obsavik.util;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** AudioTrack as the host plays it, keeping the playback rate the track was given. */
@Implements(AudioTrack.class)
public class PitchShadow extends ShadowAudioTrack {
	private int m_nRate;

	@Implementation
	protected int native_set_playback_rate(int nRate) {
		m_nRate = nRate;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return m_nRate;
	}
}
