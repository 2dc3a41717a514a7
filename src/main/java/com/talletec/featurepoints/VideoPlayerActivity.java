/*
 * Plays a video from the "url" intent extra inside a frame that shows a spinning loading image and
 * a close button. onCreate wires the close button and a media controller before playback starts,
 * so the prepared listener is already attached when the video becomes ready. That listener shows
 * the controls and stops the spinner. Closing the player, or a failure while setting the address,
 * stops playback, hides the views and finishes the activity.
 */
package com.talletec.featurepoints;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends AppCompatActivity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_video_player);

		// Runs before playVideo so the controller and prepared listener are attached before
		// start() is called.
		setupVideoDialog ();
		// A missing "url" key falls back to an empty string, which is still parsed and handed to
		// the player.
		final String url = this.getIntent ().getExtras ().getString ("url", "");
		playVideo (url);
	}

	private void playVideo (String url)
	{
		FrameLayout videoFrame = (FrameLayout) this.findViewById (R.id.videoPlayerFrame);
		final VideoView videoView = (VideoView) videoFrame.findViewById (R.id.videoPlayer);
		final ImageView loading = (ImageView) videoFrame.findViewById (R.id.videoRotate);

		videoFrame.setVisibility (View.VISIBLE);
		loading.setVisibility (View.VISIBLE);
		// The loading image keeps spinning until onPrepared or dismissVideo clears its animation.
		Lib.applyImageAnimationRotate (loading);

		try
		{
			Uri uri = Uri.parse (url);
			videoView.setVideoURI (uri);
			videoView.setVisibility (View.VISIBLE);
			videoView.start ();
		}
		catch (Exception ex)
		{
			// On failure the activity closes instead of leaving an empty player frame open.
			Log.e ("CrosswalkView", "Cannot play video: " + url);
			dismissVideo ();
		}
	}

	/**
	 * Looks the views up again rather than keeping fields, then ends with finish(), so both the
	 * close button and a playback failure leave the activity the same way.
	 */
	private void dismissVideo ()
	{
		FrameLayout videoFrame = (FrameLayout) this.findViewById (R.id.videoPlayerFrame);
		final VideoView videoView = (VideoView) videoFrame.findViewById (R.id.videoPlayer);
		final ImageView loading = (ImageView) videoFrame.findViewById (R.id.videoRotate);

		videoView.stopPlayback ();
		loading.clearAnimation ();
		loading.setVisibility (View.GONE);
		videoFrame.setVisibility (View.GONE);
		videoView.setVisibility (View.GONE);

		finish ();
	}

	private void setupVideoDialog ()
	{
		FrameLayout videoFrame = (FrameLayout) this.findViewById (R.id.videoPlayerFrame);
		ImageView closeButton = (ImageView) videoFrame.findViewById (R.id.videoCloseButton);
		VideoView videoView = (VideoView) videoFrame.findViewById (R.id.videoPlayer);
		final ImageView loading = (ImageView) videoFrame.findViewById (R.id.videoRotate);

		closeButton.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				dismissVideo ();
			}
		});

		// Anchoring to the video view places the controls over it; they are shown once the media
		// is prepared.
		final MediaController mediaController = new MediaController (this);
		mediaController.setAnchorView (videoView);

		videoView.setMediaController (mediaController);
		videoView.setOnPreparedListener (new MediaPlayer.OnPreparedListener ()
		{
			@Override
			public void onPrepared (MediaPlayer mp)
			{
				mediaController.show ();
				loading.clearAnimation ();
				loading.setVisibility (View.GONE);
			}
		});
	}
}
