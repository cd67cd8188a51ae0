/*
 * Wraps an IjkMediaPlayer that starts playing as soon as a URL is prepared, and keeps a SeekBar
 * and optional time labels in step with it. A Timer ticks every 500 ms on its own thread. While
 * the player is playing and the bar is not pressed, each tick posts to a Handler that updates the
 * views on the thread that built the object, so that thread must have a Looper, such as the UI
 * thread. stop releases the player and the timer, after which the instance cannot be reused.
 */
package com.valvolor.ms.util;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvolor.ms.f.StringCallback;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CommonPlayer implements IjkMediaPlayer.OnBufferingUpdateListener, IjkMediaPlayer.OnCompletionListener,
        IjkMediaPlayer.OnPreparedListener {
    public IjkMediaPlayer mediaPlayer;

    private SeekBar seekBar;

    private TextView tvTimeCount, tvTimeNow;

    private Timer mTimer = new Timer();

    /**
     * Runs off the UI thread, so it only signals the handler and never touches views itself.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed())
                handler.sendEmptyMessage(0);
        }
    };

    private long duration = 0l;

    public CommonPlayer(SeekBar seekBar) {
        this.seekBar = seekBar;
        // If creating the player fails, the error is printed, mediaPlayer stays null and the timer
        // still starts.
        try {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTimer.schedule(timerTask, 0, 500);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            long currentPosition = mediaPlayer.getCurrentPosition();
            // The duration is cached once it becomes positive, because it reads 0 until the player
            // knows it.
            if (duration <= 0)
                duration = mediaPlayer.getDuration();
            if (duration > 0 && seekBar != null) {
                // Scales the position to the bar's range: max 100, position 30000 ms and duration
                // 120000 ms give 25.
                long pos = seekBar.getMax() * currentPosition / duration;
                seekBar.setProgress((int) pos);
                if (tvTimeNow != null && currentPosition / 1000 <= duration / 1000) {
                    tvTimeNow.setText("" + formatter(currentPosition));
                }
                // Comparing whole seconds lets a tick report the end, so the listener can receive
                // "1" from here as well as from onCompletion.
                if (currentPosition / 1000 >= duration / 1000 && completionListener != null) {
                    completionListener.onResult("1");
                }
            }
        }
    };

    private String formatter(long time) {
        // 125000 ms gives "02:05"; minutes are not folded into hours, so 3725000 ms gives "62:05".
        long total = time / 1000;
        long minutes = total / 60;
        long second = total % 60;
        return (minutes < 10 ? "0" + minutes : "" + minutes) + ":"
                + (second < 10 ? "0" + second : "" + second);
    }

    public String getHasPlayTime() {
        return formatter(mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
    }

    public String getTotalTime() {
        return formatter(mediaPlayer != null ? mediaPlayer.getDuration() : 0);
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public void onBufferingUpdate(IjkMediaPlayer player, int bufferingProgress) {
        // The buffering value is written unscaled, unlike the main progress, which is scaled by
        // getMax.
        this.seekBar.setSecondaryProgress(bufferingProgress);
    }

    @Override
    public void onCompletion(IjkMediaPlayer player) {
        ILog.i("mediaPlayer", "onCompletion");
        if (completionListener != null)
            completionListener.onResult("1");
    }

    private StringCallback completionListener;

    @Override
    public void onPrepared(IjkMediaPlayer player) {
        // Playback begins automatically once prepareAsync finishes.
        player.start();
        if (tvTimeCount != null)
            tvTimeCount.setText("" + getTotalTime());
        ILog.i("mediaPlayer", "onPrepared");
    }

    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void play() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void playUrl(String videoUrl) {
        ILog.print(videoUrl);
        try {
            // reset clears any previous source so one instance can switch URLs; errors, including
            // those from a released player, are only logged.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // 设置加载流
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ILog.e("player-setData", e);
        }
    }

    public void setCompletionListener(StringCallback listener) {
        completionListener = listener;
    }

    public void setPlayingTime(TextView tvTimeNow) {
        this.tvTimeNow = tvTimeNow;
    }

    public void setTotalTimeView(TextView tvTimeCount) {
        this.tvTimeCount = tvTimeCount;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (handler != null) {
            // Drops queued ticks so no view update runs after the player is released.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
