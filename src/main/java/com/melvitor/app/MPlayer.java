/*
 * Plays one asset file in a loop through a MediaPlayer. play resets the player, sets the source
 * and prepares asynchronously, and the prepared callback starts looping and sets have2play.
 * focus(true) resumes only while have2play is set, and stop clears it. destroy releases the
 * player.
 */
package com.melvitor.app;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class MPlayer 
{
	/**
	 * Set once a track has started, and cleared only by stop.
	 */
	boolean have2play;
	MediaPlayer player;
	
	public MPlayer()
	{
		have2play = false;
		player = new MediaPlayer();
	}

	void destroy()
	{
		try
		{
			player.stop();
			player.release();
			player = null;
		} catch (Exception e){}
	}

	void play(MainActivity activity, String path)
	{
		try
		{
			// reset returns the player to idle so a new source can replace the current track.
			player.reset();
			// The descriptor may be closed as soon as setDataSource returns, so try-with-resources
			// closes it here.
			try (AssetFileDescriptor fdcopy = activity.getAssets().openFd(path))
			{
				player.setDataSource(fdcopy.getFileDescriptor(), fdcopy.getStartOffset(), fdcopy.getLength());
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
				@Override 
				public void onPrepared(MediaPlayer mp) {
					try
					{
						player.start();
						player.setLooping(true);
						have2play = true;
					} catch (Exception e)  {}
				};
			});
			// Playback starts later, in the prepared listener.
			player.prepareAsync();
		}
		catch (IOException ex)
		{
		} catch (IllegalArgumentException ex)
		{
			player.stop();
		}
	}


	void focus(boolean activate)
	{
		try
		{
			if (activate)
			{
				// Resumes only a track that was started and has not been stopped since.
				if ((have2play) && (!player.isPlaying()))
					player.start();
			} else {
				if (player.isPlaying())
					player.pause();
			}
		} catch (Exception e)  {}
	}


	void init() { }
	void resume(){ }
	
	void pause() 
	{
		try
		{
			if (player.isPlaying())
				player.pause();
		} catch (Exception e)  {}
	}

	void stop()	
	{ 
		try
		{
			have2play = false;
			if (player.isPlaying())
				player.stop();
		} catch (Exception e){}
	}


	void set_volume(int volume) // 0..100
	{ 
		try
		{
			// The 0..100 value is scaled to 0..1 for both channels, so 50 gives 0.5f.
			player.setVolume(volume/100.f, volume/100.f);
		} catch (Exception e){}
	}
}
