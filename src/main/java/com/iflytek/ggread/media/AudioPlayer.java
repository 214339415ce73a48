/*
 * Plays a book's audio from a URL through an Android MediaPlayer and reports its state to a
 * BookPlayerStateListener. The expected order is: setPlayUrl, which sets the data source and the
 * error, buffering and info callbacks; then startAsync, whose onPrepared callback starts playback,
 * applies any pending seek and starts a one-second progress timer. Each progress tick also hands
 * the listener and this player to the shared TimerManager and starts its countdown if needed, so
 * the sleep timer there pauses whichever player ticked last. stop releases the MediaPlayer and
 * cancels the progress timer.
 */
package com.iflytek.ggread.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.iflytek.ggread.manager.TimerManager;
import com.iflytek.ggread.mvp.bean.Host;

import java.util.Timer;
import java.util.TimerTask;

class AudioPlayer implements IBookPlayer, MediaPlayer.OnPreparedListener {
    private String playUrl;
    private Context context;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private BookPlayerStateListener stateListener;
    private AudioPlayer audioPlayer;
    /**
     * Scheduled once per player in onPrepared. A TimerTask instance can be scheduled only once and
     * stop cancels it, so a stopped player cannot start ticking again.
     */
    private TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {

            if (stateListener != null) {
                // The listener and player are set before startTimer, so the shared ticker's first
                // run, which happens at once, already has both.
                TimerManager.getInstance().setStateListener(stateListener);
                TimerManager.getInstance().setiBookPlayer(AudioPlayer.this);
                if (!TimerManager.getInstance().isTimerIng()) {
                    TimerManager.getInstance().startTimer();
                }
                try {
                    if (null != mediaPlayer && mediaPlayer.isPlaying() && stateListener != null) {
                        // Integer percent of position over duration, e.g. 30000 * 100 / 120000 =
                        // 25. A zero duration throws ArithmeticException, which the catch below
                        // swallows for that tick.
                        stateListener.onPlayProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                        stateListener.isPlaying(mediaPlayer.isPlaying());
                        stateListener.onAllTime(mediaPlayer.getDuration());
                        stateListener.onPlayTime(mediaPlayer.getCurrentPosition());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };
    private Host host;
    private int speed;
    private int seekTime;
    private int playTime;
    private boolean isComplete;

    @Override
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }


    /**
     * Creates another AudioPlayer on the first call and caches it in this object's field,
     * returning that same one until stop clears the field.
     */
    public AudioPlayer newInstance(Context context, BookPlayerStateListener stateListener) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(context, stateListener);
        }
        return audioPlayer;
    }

    AudioPlayer(Context context, BookPlayerStateListener stateListener) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        this.stateListener = stateListener;
    }

    public void init() {
        try {
            isComplete = false;
            Uri url = Uri.parse(playUrl);
            // setDataSource is valid only on an idle MediaPlayer, so a second URL needs reset
            // first. Otherwise the thrown exception is caught below and the listeners that follow
            // are not set again.
            mediaPlayer.setDataSource(context, url);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (stateListener != null) {
                        stateListener.onError();
                    }
                    // Returning true marks the error as handled, which keeps MediaPlayer from also
                    // calling the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (stateListener != null) {
                        stateListener.onBuffering(percent);
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (stateListener != null) {
                        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                            stateListener.onBufferStart();
                        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                            stateListener.onBufferEnd();
                        }
                    }
                    // Returning false leaves the info event unhandled; only buffering start and
                    // end are passed on.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void seekTo(int time) {
        // Out-of-range targets are ignored without notice. A valid seek clears isComplete, so a
        // finished chapter counts as playable again.
        if (mediaPlayer != null && time >= 0 && time <= mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(time);
            isComplete = false;
        }
    }

    public int getSeekTime() {
        return seekTime;
    }

    @Override
    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public int getPlayTime() {
        return playTime;
    }

    @Override
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    @Override
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
        init();
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void reset() {
        // Puts the MediaPlayer back in the idle state, which init needs before it can set a new
        // data source.
        mediaPlayer.reset();
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public void start() {
        try {
            // MediaPlayer.start is valid only when prepared, paused or completed. Any exception is
            // caught, and onStart is then not sent.
            mediaPlayer.start();
            if (stateListener != null) {
                stateListener.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startAsync() {
        isComplete = false;
        mediaPlayer.setOnPreparedListener(this);
        try {
            // onPrepare is sent as soon as preparation is queued, not when it finishes; playback
            // begins later in onPrepared.
            mediaPlayer.prepareAsync();
            if (stateListener != null) {
                stateListener.onPrepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (stateListener != null) {
                stateListener.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            if (mediaPlayer != null) {
                try {
                    // stop throws IllegalStateException in states such as idle, so it is caught on
                    // its own and release still runs.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // After release and nulling, this instance cannot play again. The null checks in
                // pause, isPlaying, getProgress and getDuration keep those calls from failing
                // afterwards.
                mediaPlayer.release();
                audioPlayer = null;
                mediaPlayer = null;
                timeTask.cancel();
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stateListener != null) {
                stateListener.onError();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw on a MediaPlayer in an error state; in that case false is
                // returned.
                isPlaying = mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }

    @Override
    public void setHost(Host host) {
        this.host = host;
    }

    @Override
    public Host getHost() {
        return host;
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public int getProgress() {
        // After stop, both this and getDuration return 0, so TimerManager's chapter mode then
        // reports 0 time left.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mediaPlayer.start();
            // The completion listener is installed once preparation has finished. isComplete then
            // stays true until seekTo, init or startAsync clears it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stateListener.onComplete();
                    isComplete = true;
                }
            });
            // A pending seek is applied only when it falls strictly inside the track, e.g. 5000
            // with a duration of 60000 ms; a seekTime of 0 plays from the start.
            if (seekTime != 0 && seekTime > 0 && seekTime < mediaPlayer.getDuration()) {
                seekTo(seekTime);
            }
            if (stateListener != null) {
                stateListener.onStart();
            }
            // The null check keeps one progress timer across repeated prepares of the same player.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timeTask, 0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stateListener != null) {
                stateListener.onError();
            }
        }
    }
}
