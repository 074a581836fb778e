/*
 * load numbers assets 1, 2, ..., and play returns the sound id where Android returns a stream id.
 */
package standin;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Stand-in for the device's sound pool under Robolectric, whose own answers 0 to every asset load
 * and records plays only by path or resource: this one hands out ids 1, 2, ... to asset loads and
 * records the last sound played with its volume. Nothing is heard.
 */
@Implements(SoundPool.class)
public class DeviceSoundPool extends ShadowSoundPool {
	int m_iLastId = 0;
	public int m_iPlayedId = 0;
	public float m_fPlayedVolume = 0;

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		return ++m_iLastId;
	}

	@Implementation
	protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		m_iPlayedId = soundID;
		m_fPlayedVolume = leftVolume;
		return soundID;
	}
}
