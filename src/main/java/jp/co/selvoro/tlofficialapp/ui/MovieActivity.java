/*
 * Plays the video whose address arrives in the "movieUrl" intent extra, in a VideoView with a
 * MediaController. A spinner dialog covers loading and is dismissed by the prepared or error
 * callback; the prepared callback then starts playback. The error and completion callbacks open
 * dialogs that either exit or, after completion, replay from the start. Each exit offered by these
 * dialogs and by the top and back buttons calls `stopPlay` and clears the search flag in
 * Preferences before leaving. The VideoView's layout params follow the screen orientation, both at
 * creation and when a configuration change is delivered.
 */
package jp.co.selvoro.tlofficialapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.com.Const;
import jp.co.selvoro.tlofficialapp.com.Preferences;

public class MovieActivity extends Activity {

	/**
	 * Custom result code returned to the caller when leaving through the top button; it reaches
	 * the caller only if this activity was started for a result.
	 */
	private static final int RESULT_FINISH = -100;
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie);

		ImageView topBtn = (ImageView)findViewById(R.id.top_btn);
		ImageView backBtn = (ImageView)findViewById(R.id.back_btn);

		//タイトル
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(Const.TITLE[14]);

		topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped before navigating away, because this path starts the top
				// menu without calling `finish`.
				stopPlay();
				setResult(RESULT_FINISH,null);
				Preferences.saveSearchFlg(getApplicationContext(), false);
				Intent intent = new Intent(MovieActivity.this, TopMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		backBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
				Preferences.saveSearchFlg(getApplicationContext(), false);
				finish();
			}
		});

		String url = getIntent().getStringExtra("movieUrl");


		// Declared final so the key listener and the media callbacks below can capture it and
		// dismiss it.
		final ProgressDialog waitDialog = new ProgressDialog(this);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setMessage("Now Loading");
		// Outside touches cannot close the spinner; the back key is handled by the key listener
		// below, which consumes the key-up event.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				boolean ret = true;
				// Only key-up events are consumed: search is swallowed with no action, back
				// dismisses the spinner and leaves, and every other key returns false for default
				// dialog handling.
				if(keyCode == KeyEvent.KEYCODE_SEARCH && KeyEvent.ACTION_UP == event.getAction()){
					//nop

				}else if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()){

					// Dismissed only while still showing and while the activity is not already
					// finishing.
					if(waitDialog != null && waitDialog.isShowing() && !isFinishing()){
						waitDialog.dismiss();
					}

					stopPlay();
					Preferences.saveSearchFlg(getApplicationContext(), false);
					finish();
				}else{
					ret = false;
				}
				return ret;
			}
		});

		// Shown before the URI is set so it covers the whole preparation period.
		waitDialog.show();

		videoView = (VideoView) findViewById(R.id.movie_vv);

		// The extra must be present, since `Uri.parse` does not accept a null string.
		videoView.setVideoURI(Uri.parse(url));

		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Preparation finished, so the spinner is removed and playback starts at once,
				// with no further user action.
				if(waitDialog != null && waitDialog.isShowing() && !isFinishing()){
					waitDialog.dismiss();
				}
				videoView.start();
			}
		});


		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// An error can arrive before preparation completes, so the spinner is removed here
				// as well.
				if(waitDialog != null && waitDialog.isShowing() && !isFinishing()){
					waitDialog.dismiss();
				}

				AlertDialog dialog = new AlertDialog.Builder(MovieActivity.this)
				.setTitle("動画を再生できません")
				.setMessage("この動画は再生できません。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopPlay();
						Preferences.saveSearchFlg(getApplicationContext(), false);
						finish();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = true;
						if(keyCode == KeyEvent.KEYCODE_SEARCH && KeyEvent.ACTION_UP == event.getAction()){
							//nop

						}else if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()){
							if(dialog != null){
								dialog.dismiss();
							}
							stopPlay();
							Preferences.saveSearchFlg(getApplicationContext(), false);
							finish();
						}else{
							ret = false;
						}
						return ret;
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and does not go on to call the completion listener.
				return true;

			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				AlertDialog dialog = new AlertDialog.Builder(MovieActivity.this)
				.setMessage("もう一度再生しますか？")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rewinds to the start before restarting; a `start` call alone after
						// completion is not used here.
						videoView.seekTo(0);
						videoView.start();
					}
				})
				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopPlay();
						Preferences.saveSearchFlg(getApplicationContext(), false);
						finish();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = true;
						if(keyCode == KeyEvent.KEYCODE_SEARCH && KeyEvent.ACTION_UP == event.getAction()){
							//nop

						}else if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()){
							if(dialog != null){
								dialog.dismiss();
							}
							stopPlay();
							Preferences.saveSearchFlg(getApplicationContext(), false);
							finish();
						}else{
							ret = false;
						}
						return ret;
					}
				}).create();

				// Touching outside cannot dismiss it, so the user must choose replay, cancel or
				// back.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});

		Configuration config = getResources().getConfiguration();
		// Portrait gives the video full width with wrapped height, and landscape gives full height
		// with wrapped width. These params replace any layout params from the XML layout and
		// assume the parent is a LinearLayout.
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
			//ポートレートの場合
			videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			//ランドスケープの場合
			videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops playback before the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopPlay();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the same portrait and landscape sizing as `onCreate`, so the view is resized
        // without recreating the activity.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
    }
	protected void stopPlay(){
		// Guards against `videoView` not yet being assigned, and calls `stopPlayback` only while
		// the video is playing; a paused or still-preparing video is left as it is.
		if(videoView != null){
			if(videoView.isPlaying()){
				videoView.stopPlayback();
			}
		}
	}
}
