package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Samsung handset's sound API, which no registry serves: it checks that the clip
 * resource exists and keeps whether the clip is playing. Nothing sounds.
 */
public class AudioClip
{
	private boolean playing = false;

	public AudioClip(int type, String resource) throws IOException
	{
		InputStream in = AudioClip.class.getResourceAsStream(resource);
		if (in == null)
		{
			throw new IOException("no audio resource " + resource);
		}
		in.close();
	}

	public void play(int loop, int volume)
	{
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}
}
