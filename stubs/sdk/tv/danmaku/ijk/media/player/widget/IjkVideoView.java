// Stand-in for the ijkplayer library: IjkVideoView, an android.widget.VideoView taking ijkplayer's listeners.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * VideoView plays through its own android.media.MediaPlayer, which is no IjkMediaPlayer, so the
 * listeners get null for the player; the view itself answers for it.
 */
public class IjkVideoView extends VideoView {

    /**
     * Unlike ijkplayer's view, which also has a constructor taking just a Context, this stub
     * offers only this one, so it cannot be built in code without attributes.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final IjkMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(null);
            }
        });
    }

    public void setOnInfoListener(final IjkMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(null, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final IjkMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(null);
            }
        });
    }

    /**
     * Ends playback; clearTargetState false keeps the wish to play, as suspend() does.
     */
    public void release(boolean clearTargetState) {
        if (clearTargetState)
            stopPlayback();
        else
            suspend();
    }
}
