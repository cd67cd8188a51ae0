/*
 * Plays a list of courses passed in the intent in a full-screen player, using a cached local file
 * when one exists and otherwise asking the server for a stream URL. initPlayer wires the seek bar,
 * course list, player callbacks and a gesture listener on the player view, then starts the
 * selected course. Tapping the player toggles the overlay, a horizontal drag seeks and a vertical
 * drag changes the music stream volume. ProgressHandler refreshes the time text and seek bar every
 * 500 ms while playing and shows gesture feedback text, and HideControlsHandler hides the overlay
 * 5 s after the last interaction. The playback position is written to MyDB when switching courses
 * and on destroy, and savedPosition carries the resume point across pause, resume and course
 * start.
 */
package com.valvolor.ms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvolor.ms.R;
import com.valvolor.ms.base.BaseActivity;
import com.valvolor.ms.config.ApiUrls;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.dialog.MsgDialog;
import com.valvolor.ms.http.HttpHelper;
import com.valvolor.ms.http.ResponseCallback;
import com.valvolor.ms.http.Result;
import com.valvolor.ms.util.ILog;
import com.valvolor.ms.util.MyPath;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.value.Course;
import com.valvolor.ms.view.MTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

@ContentView(R.layout.activity_video)
public class VideoActivity extends BaseActivity {

	@ViewInject(R.id.player_view)
	private IjkVideoView playerView;// 播放器组件
	@ViewInject(R.id.overlay_layout)
	private RelativeLayout overlayLayout;// 控制面板容器
	@ViewInject(R.id.title_text)
	private MTextView titleText;// 全屏播放模式下的标题
	@ViewInject(R.id.play_button)
	private ImageButton playButton;// 暂停/开始按钮
	@ViewInject(R.id.time_seek)
	private SeekBar timeSeekBar;// 时间进度拖动条
	@ViewInject(R.id.current_time_text)
	private TextView currentTimeText;// 当前时间
	@ViewInject(R.id.total_time_text)
	private TextView totalTimeText;// 总时长
	@ViewInject(R.id.quick_text)
	private TextView quickText;// 快进进度条
	@ViewInject(R.id.volume_Layout)
	private View volumeLayout;// 音量控制容器
	@ViewInject(R.id.volume_text)
	private TextView volumeText;// 音量进度条
	@ViewInject(R.id.loading_layout)
	private View loadingLayout;// 加载模块容器
	@ViewInject(R.id.end_hint_text)
	private View endHintText;// 一节课播放结束提示
	@ViewInject(R.id.list_layout)
	private View listLayout;// 菜单模块容器
	@ViewInject(R.id.course_list)
	private ListView courseListView;// 课程列表

	private Context context;
	private boolean menuShown;// 菜单状态
	private ArrayList<Course> videoList; //videoList为播放列表
	private CourseListAdapter courseAdapter;//在手机上显示的列表适配器

	/**
	 * Chosen once per gesture in ACTION_MOVE after the finger passes touchSlop, and reset to 0 on
	 * ACTION_UP, so a gesture stays in one mode until release.
	 */
	private int touchMode = 0; // 手指滑动模式（0 点击，1 滑动 ，2 音量）
	/**
	 * Compared against the absolute X or Y distance from the touch-down point before a drag counts
	 * as seek or volume.
	 */
	private int touchSlop = 15; // 滑动像素
	private int touchDownX = 0; // 按下位置坐标
	private int currentIndex = 0;//当前播放位置
	/**
	 * Kept as a double because volume mode shifts this anchor by whole 50-pixel steps to consume
	 * the movement it has already applied.
	 */
	private double touchDownY = 0;
	/**
	 * Written by the seek bar, by drag-to-seek and by pausePlayback, and read by seekAndPlay
	 * callers as the target in milliseconds.
	 */
	private int seekPosition = 0; // 拖动跳转的位置（毫秒）
	/**
	 * Loaded from the course's stored position in playCourse; startPlayback and onResume seek here
	 * only when it is nonzero.
	 */
	private int savedPosition = 0;//保存暂停时的位置
	private boolean playing = false; // 播放状态（播放/暂停）
	/**
	 * Cleared when the seek bar or play button is touched; the player's touch listener then
	 * ignores moves, and its next ACTION_UP only sets this back to true.
	 */
	private boolean seekEnabled = true; // 是否允许快进
	private boolean controlsVisible = false;// 控制面板显示状态

	
	/**
	 * Both handlers hold the activity through weak references, so delayed messages do not keep a
	 * destroyed activity alive.
	 */
	ProgressHandler progressHandler = new ProgressHandler(this);
	HideControlsHandler hideHandler = new HideControlsHandler(this);

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Fires for user drags and also for the setProgress calls made by the progress loop,
			// so the value is only acted on in onStopTrackingTouch.
			seekPosition = progress; // 拖动进度条，记录拖动的位置
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			/**
			 * 这里并没有SeekTo视频，只是做了个标志位用于接下来的手势监听
			 * */
			seekEnabled = false;
			pausePlayback();
			playButton.setBackgroundResource(R.drawable.player_start);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekPosition = seekBar.getProgress();
			seekAndPlay(seekPosition);
			scheduleHideControls();
		}
	};

	/**
	 * Non-positive input yields "00:00:00"; for example 3725000 ms becomes 3725 s, then 1 h, 2
	 * min, 5 s, giving "01:02:05". Hours above 99 keep all their digits.
	 */
	private String formatTime(long msTime) { // 格式化毫秒值显示（hh:mm:ss）
		String formatTime = "00:00:00";
		if (msTime > 0) {
			try {
				long timestamp = msTime / 1000;
				String hours = String.valueOf(timestamp / 3600);
				String minutes = String.valueOf(timestamp % 3600 / 60);
				String seconds = String.valueOf(timestamp % 3600 % 60);
				hours = hours.length() == 1 ? "0" + hours : hours;
				minutes = minutes.length() == 1 ? "0" + minutes : minutes;
				seconds = seconds.length() == 1 ? "0" + seconds : seconds;
				formatTime = hours + ":" + minutes + ":" + seconds;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return formatTime;
	}

	/**
	 * Sets the playing state before starting so the progress loop this restarts keeps rescheduling
	 * itself.
	 */
	private void seekAndPlay(int msTime) { // 跳转并播放（毫秒）
		playing = true;
		playButton.setBackgroundResource(R.drawable.player_btn_playing);
		playerView.seekTo(msTime);
		playerView.start();
		scheduleProgressUpdate();
		// The end hint is hidden only when seekPosition is below the seek bar maximum, which
		// onPrepared sets to the duration in milliseconds.
		if (seekPosition < timeSeekBar.getMax() && endHintText.getVisibility() != View.GONE) {
			/*未到末尾时，手动隐藏播放完毕提示*/
			endHintText.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefers the user-specific cache path, then the path without the user, and only then uses the
	 * network; network type 2 closes the screen after a dialog, type 1 asks before using mobile
	 * data, and any other value requests the URL directly.
	 */
	private void playCourse(final Course course) {
		String path = MyPath.getVideoCachePath(context.getApplicationContext(), course.getClassId(), course.getId());
		String path2 = MyPath.getVideoCachePathWithoutUser(context.getApplicationContext(), course.getClassId(), course.getId());
		File file = new File(path);
		File file2 = new File(path2);

		// Set before branching so local and streamed playback both resume from the stored
		// position.
		savedPosition = (int) course.getPlayPosition();
		if (!file.exists() && !file2.exists()) {
			//本地不存在该课程时
			final int net = Tool.getNetworkType(context);
			// 2：无网络，1：移动网络
			if (net == 2) {

				new MsgDialog(context).setMessage("设备没有网络，请检查网络后再试").setLeftButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnimation();
					}
				}).show();

			} else if (net == 1) {
				new MsgDialog(context).setMessage("你的网络状态非WIFI,播放视频可能会产生移动流量费用，是否继续？").setLeftButton("继续", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestPlayUrl(course);
					}
				}).setRightButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnimation();
					}
				}).show();
			} else {
				requestPlayUrl(course);
			}
		} else {
			// Pending progress and hide messages are dropped before the source changes so the old
			// loop does not write stale positions.
			progressHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息
			hideHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息

			playerView.stopPlayback();
			if (file.exists()) {
				playerView.setVideoPath(path);
			} else if (file2.exists()) {
				playerView.setVideoPath(path2);
			}
			startPlayback();
		}
	}

	/**
	 * Shows the loading layout, posts lesson_id as a multipart form, and on ret equal to 1 with a
	 * non-empty data.url switches the player to that stream; every other outcome only shows a
	 * toast or prints the exception.
	 */
	private void requestPlayUrl(final Course course) {
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(ApiUrls.lessonVideoUrl);
		params.setMultipart(true);
		params.addBodyParameter("lesson_id", course.getId());
		this.pendingRequest = HttpHelper.postForString(this, params, false, new ResponseCallback.StringCallback() {

			@Override
			public void onFinished() {

			}

			@Override
			public void onError(Result<String> error) {
				ILog.makeTextShort("地址获取失败");
			}

			@Override
			public void onSuccess(String value) {
				try {
					JSONObject object = new JSONObject(value);
					if (object.getInt("ret") == 1) {
						JSONObject obj = object.getJSONObject("data");
						if (!TextUtils.isEmpty(obj.getString("url"))) {
							progressHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息
							hideHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息

							playerView.stopPlayback();
							playerView.setVideoPath(obj.getString("url"));
							startPlayback();
						} else {
							ILog.makeTextShort("地址获取失败");
						}
					} else {
						ILog.makeTextShort("地址获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Syncs the title, list scroll position and highlighted row to currentIndex before starting,
	 * so the index must already point at the course being played.
	 */
	private void startPlayback() { // 开始播放
		titleText.setText(videoList.get(currentIndex).getName());
		courseListView.smoothScrollToPosition(currentIndex);
		courseAdapter.setHighlightIndex(currentIndex);

		playing = true;

		playerView.start();
		scheduleProgressUpdate();
		playButton.setBackgroundResource(R.drawable.player_pause);
		// A nonzero resume point triggers a second start through seekAndPlay, which also replaces
		// the pause icon set just above with player_btn_playing.
		if(savedPosition!=0){
			seekAndPlay(savedPosition);
		}
	}

	private void pausePlayback() { // 暂停播放
		// The pause position is kept in seekPosition so that a later seekAndPlay(seekPosition)
		// resumes from here, and in savedPosition, which startPlayback seeks to. A zero reading
		// does not overwrite a saved resume position.
		seekPosition = playerView.getCurrentPosition();
		if(seekPosition!=0){
			savedPosition = seekPosition;
		}

		playing = false;
		playerView.pause();
		
		playButton.setBackgroundResource(R.drawable.player_start);
	}

	/**
	 * Removing code 3 first keeps a single pending hide, so the overlay disappears 5000 ms after
	 * the latest interaction.
	 */
	private void scheduleHideControls() { // 处理自动隐藏控制面板的消息
		hideHandler.removeMessages(3);
		hideHandler.sendEmptyMessageDelayed(3, 5000);
	}

	@Event(R.id.back_button)
	private void onBackClick(View view) {// 返回按钮
		finishWithAnimation();
	}

	@Event(R.id.play_button)
	private void onPlayClick(View view) {// 播放/暂停按钮
		if (!playing) {
			startPlayback();
		} else {
			pausePlayback();
		}
	}

	@Event(R.id.show_list_button)
	private void onShowListClick(View view) {// 显示/隐藏菜单按钮
		// The button stays disabled until the slide animation ends, which prevents a second toggle
		// from starting mid-animation.
		view.setEnabled(false);
		toggleMenuList(view);
	}

	/**
	 * Slides the list by its own width, right when shown and left when hidden; the hidden state
	 * keeps it off screen with a right margin of minus 400 dp. menuShown flips only in
	 * onAnimationEnd, so it still holds the old state while the animation runs.
	 */
	private void toggleMenuList(final View view) { // 切换课程列表显示状态
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, menuShown ? 1 : -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(100);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
				params.rightMargin = menuShown ? -DensityUtil.dip2px(400f) : 0;
				listLayout.setLayoutParams(params);
				menuShown = !menuShown;
				if (view != null) {
					view.setEnabled(true);
				}
				listLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		listLayout.setAnimation(animation);
		animation.start();
		// menuShown has not flipped yet, so false here means the menu is being opened.
		if (!menuShown) { // 打开菜单时隐藏控制面板
			overlayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false so the touch is not consumed and the play button's click handler still runs.
	 */
	class PlayButtonTouchListener implements View.OnTouchListener {// 播放按钮触摸事件

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			seekEnabled = false;
			return false;
		}

	}

	/**
	 * Requires the intent extras "video_list" and "video_index"; the index is unboxed directly, so
	 * a missing index extra throws here.
	 */
	public void initPlayer() {
		timeSeekBar.setOnSeekBarChangeListener(seekBarListener); // 设置拖动控制器的监听事件
		playButton.setOnTouchListener(new PlayButtonTouchListener());
		Intent intent = getIntent();
		videoList = (ArrayList<Course>) intent.getSerializableExtra("video_list");//播放列表
		currentIndex = (Integer) intent.getSerializableExtra("video_index");//点击图标所在播放列表位置
		courseAdapter = new CourseListAdapter();
		courseListView.setAdapter(courseAdapter);
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the course already playing does nothing. The one left keeps its position,
				// as onDestroy keeps it.
				if(currentIndex!=position){
					// The outgoing course's position is stored before currentIndex moves, so it
					// resumes there when chosen again.
					Course course = videoList.get(currentIndex);
					course.setPlayPosition(playerView.getCurrentPosition());
					MyDB.saveCourseProgress(context, course);
					currentIndex = position;
					playCourse(videoList.get(position));
					toggleMenuList(null);
				}
			}
		});

		// Setting the seek bar maximum to the duration makes progress values equal playback
		// positions in milliseconds.
		playerView.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {//视频准备完成监听器
			@Override
			public void onPrepared(IjkMediaPlayer mp) {
				if (endHintText.getVisibility() == View.VISIBLE) {
					endHintText.setVisibility(View.GONE);
				}
				scheduleProgressUpdate();
				int msTime = sendDuration();
				timeSeekBar.setMax(msTime);
			}
		});
		playerView.setOnInfoListener(new IjkMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IjkMediaPlayer mp, int what, int extra) {
				if (what == 3) { // 开始渲染画面
					// The loading layout is hidden on render start only while the list container
					// is visible.
					if (listLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						scheduleHideControls();
					}
				}
				return false;
			}
		});
		playerView.setOnCompletionListener(new IjkMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IjkMediaPlayer mp) {
				if (endHintText.getVisibility() == View.GONE) {
					endHintText.setVisibility(View.VISIBLE);
				}
			}
		});
		// Always returns true, so the player view consumes every touch event.
		playerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getX();
					touchDownY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (!seekEnabled) { // 特殊状态，无视手势事件
						seekEnabled = true;
						break;
					}
					switch (touchMode) {
					case 0:
						if (controlsVisible) {
							overlayLayout.setVisibility(View.GONE);
							controlsVisible = false;
						} else {
							overlayLayout.setVisibility(View.VISIBLE);
							controlsVisible = true;
							scheduleHideControls();
						}
						if (menuShown) {
							toggleMenuList(null);
						}
						break;
					case 1:
						// Applies the target accumulated during the drag, then sends code 4 with
						// empty text to clear the seek readout.
						seekAndPlay(seekPosition); // 执行快进动作
						if (controlsVisible) { // 完成动作后，隐藏快进进度条
							scheduleHideControls();
						}
						quickText.setVisibility(View.GONE);
						Message msg = progressHandler.obtainMessage();
						msg.what = 4;
						msg.obj = "";
						progressHandler.sendMessage(msg);
						break;
					case 2:
						if (controlsVisible) {
							scheduleHideControls();
						}
						volumeLayout.setVisibility(View.GONE);
						break;
					}
					touchDownX = 0;
					touchDownY = 0;
					touchMode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!seekEnabled) { // 特殊状态，无视手势事件
						break;
					}
					// Y is negated so an upward swipe gives a positive value, which raises the
					// volume.
					int moveX = (int) (event.getX() - touchDownX);
					int moveY = -(int) (event.getY() - touchDownY);
					if (touchMode == 0) {
						if (Math.abs(moveX) > touchSlop || Math
								.abs(moveY) > touchSlop) {
							if (!controlsVisible) {
								overlayLayout.setVisibility(View.VISIBLE);
								controlsVisible = true;
							}
							// Whichever axis moved further decides the mode: a wider horizontal
							// move seeks, otherwise the volume layout is shown.
							switch (Math.abs(moveX) > Math.abs(moveY) ? 1 : 2) {
							case 1: // -------------------------------------进入快进、后退模式
								touchMode = 1;
								break;
							case 2: // -------------------------------------进入音量模式
								touchMode = 2;
								volumeLayout.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
					switch (touchMode) { // 处理手势事件
					case 1: // 拖动播放模式
						quickText.setVisibility(View.VISIBLE);
						// For example, a 30 px drag right gives 3000 ms; at position 60000 ms the
						// target becomes 63000, shown as "00:01:03". The target is rebuilt from
						// the live position on each move.
						int step = moveX * 100;//每滑动1像素跳动100毫秒
						String currentTime = formatTime(playerView.getCurrentPosition() + step);
						String totalTime = formatTime(playerView.getDuration());
						String info = currentTime + "/" + totalTime;

						Message msg = progressHandler.obtainMessage();
						msg.what = 4;
						msg.obj = info;
						progressHandler.sendMessage(msg);
						seekPosition = playerView.getCurrentPosition() + step;
						break;
					case 2: // 音量调整模式
						// The division is integer before widening, so distance counts whole steps:
						// moveY of 120 gives 2, and the anchor moves 100 px toward the finger so
						// the remaining 20 px carry into the next move instead of being applied
						// again.
						double distance = moveY / 50;//每滑动50像素调整一格音量
						if (distance > 0) {
							touchDownY = touchDownY - distance*50;
						} else if (distance < 0) {
							touchDownY = touchDownY - distance*50;
						}
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						double maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						//当前音量
						double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						// Clamped to 0 through the stream maximum; for example with a maximum of
						// 15 and a result of 9 the readout shows 60%.
						double endVolume = currentVolume + distance;
						if (endVolume > maxVolume)
							endVolume = maxVolume;
						else if (endVolume < 0)
							endVolume = 0;
						//音量百分比
						int percentage = (int) ((endVolume / maxVolume) * 100);
						//调用系统声音改变
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) endVolume, AudioManager.FLAG_PLAY_SOUND);
						String volumeInfo  = percentage + "%";
						Message volumeMsg = progressHandler.obtainMessage();
						volumeMsg.what = 5;
						volumeMsg.obj = volumeInfo ;
						progressHandler.sendMessage(volumeMsg);
						break;
					}
					break;
				}
				return true;
			}
		});
		playCourse(videoList.get(currentIndex));
	}

	/**
	 * Captures the position now but delivers it 500 ms later, and ProgressHandler reposts only
	 * while playing; each call starts its own chain until playing turns false or the messages are
	 * cleared.
	 */
	public void scheduleProgressUpdate() {//循环发消息，动态改变进度条的位置
		int currentPosition = playerView.getCurrentPosition();
		Message message = progressHandler.obtainMessage();
		message.obj = currentPosition;
		message.what = 1;
		progressHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Posts the duration as code 2 for the total time text and returns it for the seek bar
	 * maximum.
	 */
	public int sendDuration() {
		int duration = playerView.getDuration();
		Message message = new Message();
		message.obj = duration;
		message.what = 2;
		progressHandler.sendMessage(message);
		return duration;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initPlayer();
	}

	/**
	 * Handlers are cleared before playerView is released and set to null, so no queued message can
	 * touch the player afterward; the position is saved to MyDB first.
	 */
	@Override
	public void onDestroy() {
		playing = false;
		progressHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息
		hideHandler.removeCallbacksAndMessages(null); // 清除所有Handler发出的消息
		int currentPosition = playerView.getCurrentPosition();
		Course course = videoList.get(currentIndex);
		course.setPlayPosition(currentPosition);
		MyDB.saveCourseProgress(this, course);
		//保存当前播放位置到数据库
		if (playerView != null) {
			playerView.stopPlayback();
			playerView.release(true);
		}
		playerView = null;
		super.onDestroy();
	}



	@Override
	public void onPause() {
		super.onPause();
		// Only a nonzero reading replaces the resume point, so a player that reports 0 does not
		// wipe it.
		if(playerView.getCurrentPosition()!=0){
			savedPosition = playerView.getCurrentPosition();
		}
		pausePlayback();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A course with no stored position is not restarted here; initial playback comes from
		// playCourse through startPlayback.
		if(savedPosition!=0){
			seekAndPlay(savedPosition);
		}
	}

	/**
	 * Dispatches by code: 1 updates current time and seek bar and reposts, 2 sets total time, 4
	 * sets the seek readout, 5 sets the volume readout; messages are ignored once the activity is
	 * gone.
	 */
	static class ProgressHandler extends Handler {
		WeakReference<VideoActivity> activityRef;

		public ProgressHandler(VideoActivity activity) {
			activityRef = new WeakReference<VideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef != null && activityRef.get() != null) {
				switch (msg.what) {
				case 1:
					// The refresh loop ends here when playback is paused, because no new message
					// is posted.
					if (activityRef.get().playing) {
						int currentPosition = (Integer) msg.obj;
						String formatTime = activityRef.get().formatTime(currentPosition);
						activityRef.get().currentTimeText.setText(formatTime);
						activityRef.get().timeSeekBar.setProgress(currentPosition);
						activityRef.get().scheduleProgressUpdate();
					}
					break;
				case 2:
					int duration = (Integer) msg.obj;
					String formatTime = activityRef.get().formatTime(duration);
					activityRef.get().totalTimeText.setText(formatTime);
					break;
				case 4:
					String info = msg.obj.toString();
					activityRef.get().quickText.setText(info);

					break;case 5:
					String volumeInfo = msg.obj.toString();
					activityRef.get().volumeText.setText(volumeInfo);

					break;
				default:
				}
			}
		}
	}

	/**
	 * Handles only code 3, which hides the overlay and records it as hidden so the next tap shows
	 * it again.
	 */
	static class HideControlsHandler extends Handler {
		WeakReference<VideoActivity> activityRef;

		public HideControlsHandler(VideoActivity activity) {
			activityRef = new WeakReference<VideoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef != null && activityRef.get() != null) {
				switch (msg.what) {
				case 3:
					activityRef.get().overlayLayout.setVisibility(View.GONE);
					activityRef.get().controlsVisible = false;
					break;
				default:
				}
			}
		}
	}

	/**
	 * highlightIndex of -1 highlights no row; setting it invalidates the list so every visible row
	 * redraws its background. Course names show in red when the course has an empty video URI.
	 */
	class CourseListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int highlightIndex = -1;

		public CourseListAdapter() {
			inflater = LayoutInflater.from(context);
		}

		public void setHighlightIndex(int index) {
			highlightIndex = index;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag, so injection runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_list_video_item, parent, false);
				holder = new CourseViewHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (CourseViewHolder) convertView.getTag();
			}

			Course course = videoList.get(position);

			holder.courseName.setText(course.getName());
			holder.courseName.setTextColor(TextUtils.isEmpty(course.getVideoUri()) ? Color.RED : Color.WHITE);
			if (highlightIndex == position) {
				convertView.setBackgroundResource(R.drawable.bg_video_list);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	/**
	 * Filled by x.view().inject from the row layout in getView.
	 */
	class CourseViewHolder {

		@ViewInject(R.id.txt_course)
		TextView courseName;
	}
}
