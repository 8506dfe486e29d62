/*
 * Plays a queue of voice items through one shared MediaPlayer, streaming each item's address and
 * moving to the next item in the list when one completes. Callers get the singleton, set a
 * Context, hand over the current item and its list with setVideoUrl, then call play(). Audio focus
 * changes and phone calls share the saved playPosition to stop and later resume from the same
 * point. A Timer fires each second and, through a Handler, pushes position and duration to the
 * bound progress views, while the buffering percent goes to the seek bar's secondary progress. A
 * listener hears of each automatic advance.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnevan.app.beans.YuYinVoiceBean;
import com.xiao.nicevideoplayer.NiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {


    private List<YuYinVoiceBean> yuYinVoiceBeanList;
    /**
     * Millisecond offset saved when playback is stopped by a call or a loss of focus; 0 means
     * there is nothing to resume.
     */
    private int playPosition;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    private Context context;
    private String videoUrl;
    private String voiceId;
    /**
     * Set by pause() and when the list finishes; playNet clears it.
     */
    private boolean pause;
    private RoundProgressBar skbProgress;
    private TextView playVoiceCurTimeTv,playVoiceAllTimeTv;

    public static MusicPlayer musicPlayer;
    private SeekBar progressBar;
    private YuYinVoiceBean yuYinVoiceBean;

    /**
     * The field initializers for mTimer, mTimerTask and handleProgress run before this body, so
     * scheduling here works even though they are declared later. The timer starts at once with a
     * 1000 ms period and runs for the life of the singleton.
     */
    private MusicPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * The first call also creates handleProgress, whose no-argument Handler binds to the calling
     * thread's Looper, so that call must come from a thread with a Looper, normally the main
     * thread where the views are updated.
     */
    public static MusicPlayer getInstance() {
        if (musicPlayer == null) {
            musicPlayer = new MusicPlayer();
        }
        return musicPlayer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isPause() {
        return pause;
    }

    public YuYinVoiceBean getYuYinVoiceBean() {
        return yuYinVoiceBean;
    }

    public List<YuYinVoiceBean> getYuYinVoiceBeanList() {
        return yuYinVoiceBeanList;
    }

    /**
     * Only records the item and list and copies the item's address and id; nothing loads until
     * play() or another path reaches playNet. A null item throws here.
     */
    public void setVideoUrl(YuYinVoiceBean yuYinVoiceBean,List<YuYinVoiceBean> yuYinVoiceBeanList) {
        this.yuYinVoiceBean=yuYinVoiceBean;
        this.yuYinVoiceBeanList=yuYinVoiceBeanList;
        this.videoUrl = yuYinVoiceBean.getVoice_address();
        this.voiceId = yuYinVoiceBean.getVoice_id();
    }

    public void setSkbProgress(RoundProgressBar skbProgress) {
        this.skbProgress = skbProgress;
    }

    public void setProgressBar(SeekBar progressBar,TextView playVoiceCurTimeTv,TextView playVoiceAllTimeTv) {
        this.progressBar = progressBar;
        this.playVoiceAllTimeTv=playVoiceAllTimeTv;
        this.playVoiceCurTimeTv=playVoiceCurTimeTv;


        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the bar's 0 to 100 position to milliseconds: a 200000 ms track at 25 seeks
                // to 50000.
                int currentTime= (int) (((mediaPlayer.getDuration() * seekBar.getProgress())/100f));
                mediaPlayer.seekTo(currentTime);
            }
        });
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    /**
     * Saves the offset before stopping, so callIsDown can reload from it; if nothing is playing,
     * the saved offset is left unchanged.
     */
    public void callIsComing() {
        if (mediaPlayer.isPlaying()) {
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
    }

    public void callIsDown() {
        // Resumes only when an offset was saved, then zeroes it so a second call does nothing.
        // playNet does not request audio focus.
        if (playPosition > 0) {
            playNet(playPosition);
            playPosition = 0;
        }
    }

    /**
     * Nothing loads unless focus is granted. requestTheAudioFocus reads context, so setContext
     * must be called first.
     */
    public void play() {
        if(requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            playNet(0);
        }
    }

    public void replay() {
        // While playing, a seek is enough; otherwise the source is reset and prepared again from
        // the start.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            playNet(0);
        }
    }

    /**
     * Acts as a toggle and returns the new paused flag. When the player is not playing and not
     * flagged paused, it changes nothing and returns false. Resuming needs focus granted again,
     * because pausing gave it up.
     */
    public boolean pause() {
        if (mediaPlayer.isPlaying()) {
            releaseTheAudioFocus(mAudioFocusChangeListener);
            mediaPlayer.pause();
            pause = true;
        } else {
            if (pause) {
                if(requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaPlayer.start();
                    pause = false;
                }
            }
        }
        return pause;
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Registered in the constructor, but playNet replaces the prepared listener with
     * MyPreparedListener, so this one applies only until the first playNet call.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        // Finds the finished item's index by voice id. If no id matches, the index stays 0 and the
        // second item plays next. With a three-item list, finishing index 1 plays index 2, and
        // finishing index 2 reaches the end branch. A null or empty list does nothing.
        if(yuYinVoiceBeanList!=null&&yuYinVoiceBeanList.size()>0){
            int curPlayIndex=0;
            for (int i=0;i<yuYinVoiceBeanList.size();i++){
                YuYinVoiceBean yuYinVoiceBeanTemp=yuYinVoiceBeanList.get(i);
                if(TextUtils.equals(yuYinVoiceBean.getVoice_id(), yuYinVoiceBeanTemp.getVoice_id())){
                    curPlayIndex=i;
                    break;
                }
            }
            int playIndex=curPlayIndex+1;
            if(playIndex<yuYinVoiceBeanList.size()){
                stop();
                setVideoUrl(yuYinVoiceBeanList.get(playIndex),yuYinVoiceBeanList);
                // play() asks for focus again; if focus is refused, the new item is recorded but
                // not loaded, and the listener is still told.
                play();
                if(musicPlayCompleteListener!=null){
                    musicPlayCompleteListener.musicComplete(yuYinVoiceBeanList.get(playIndex),playIndex);
                }
            }else {
                // At the end of the list, the current voice and list are cleared, the audio focus is
                // given back and listeners get an empty bean with index -1.
                stop();
                releaseTheAudioFocus(mAudioFocusChangeListener);
                pause=true;
                setVideoUrl(new YuYinVoiceBean(),new ArrayList<YuYinVoiceBean>());
                if(musicPlayCompleteListener!=null){
                    musicPlayCompleteListener.musicComplete(new YuYinVoiceBean(),-1);
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
        // bufferingProgress is a percent, which matches the 0 to 100 scale used by the seek
        // handler.
        if (progressBar != null) {
            progressBar.setSecondaryProgress(bufferingProgress);
        }
        // skbProgress must be set before buffering starts. This value feeds only the log line. It
        // is read only while playing, since a source still preparing also reports buffering and
        // has no duration yet.
        if (mediaPlayer.isPlaying()) {
            int currentProgress = skbProgress.getMax()* mediaPlayer.getCurrentPosition()/ mediaPlayer.getDuration();
            Log.e(currentProgress + "% play", bufferingProgress + "% buffer");
        }
    }

    public MediaPlayer mediaPlayer;
    private Timer mTimer = new Timer();

    /**
     * Runs on the Timer thread, so it only posts a message and leaves the view updates to
     * handleProgress. It skips ticks while playback is stopped or paused, and while skbProgress is
     * pressed.
     */
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mediaPlayer == null){
                return;
            }
            if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                handleProgress.sendEmptyMessage(0);
            }
        }
    };

    Handler handleProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Scales the position to skbProgress's max: with a max of 100, 30000 ms into a
                // 120000 ms track gives 25. The duration check avoids dividing by zero while no
                // source is ready.
                long pos = skbProgress.getMax() * position / duration;
                skbProgress.setProgress((int) pos);
                if (progressBar != null) {
                    progressBar.setProgress((int) pos);
                }

                // The time labels are updated only when setProgressBar has bound both of them.
                if(playVoiceAllTimeTv!=null&&playVoiceCurTimeTv!=null){
                    playVoiceAllTimeTv.setText(NiceUtil.formatTime(duration));
                    playVoiceCurTimeTv.setText(NiceUtil.formatTime(position));
                }


            }
        }
    };

    /**
     * prepareAsync() returns at once; start and seek happen in MyPreparedListener once the source
     * is ready. On an exception it is only printed and pause keeps its old value.
     */
    private void playNet(final int playPosition) {
        try {
            // reset() returns the player to idle, so a new data source can be set whatever state
            // it was in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepareAsync();
            // Replaces any earlier prepared listener, so each call carries its own resume offset.
            mediaPlayer.setOnPreparedListener(new MyPreparedListener(playPosition));
            pause = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class MyPreparedListener implements
            MediaPlayer.OnPreparedListener {

        private int playPosition;

        public MyPreparedListener(int playPosition) {
            this.playPosition = playPosition;
        }

        /**
         * Starts first and then seeks; an offset of 0 plays from the beginning with no seek.
         */
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            if (playPosition > 0) {
                mediaPlayer.seekTo(playPosition);
            }

        }

    }

    private MusicPlayCompleteListener musicPlayCompleteListener;

    /**
     * Receives the item that starts after a completion, with its list index, or an empty item and
     * -1 when the list has ended.
     */
    public interface MusicPlayCompleteListener{
        public void musicComplete(YuYinVoiceBean yuYinVoiceBean,int curPlayIndex);
    }

    public MusicPlayCompleteListener getMusicPlayCompleteListener() {
        return musicPlayCompleteListener;
    }

    public void setMusicPlayCompleteListener(MusicPlayCompleteListener musicPlayCompleteListener) {
        this.musicPlayCompleteListener = musicPlayCompleteListener;
    }

    private int requestTheAudioFocus() {
        // Below API 8 this returns 0, which is not AUDIOFOCUS_REQUEST_GRANTED, so play() and a
        // resume in pause() do nothing there. The manager and listener are created once and
        // reused, so releaseTheAudioFocus abandons the same listener that was registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            return 0;
        if (mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioFocusChangeListener == null)
            mAudioFocusChangeListener = new AudioFocusManager();

        // Request audio focus for playback
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Shares playPosition with the call methods: losing focus while playing saves the offset and
     * stops, and regaining focus reloads from that offset once.
     */
    private class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    if (playPosition > 0) {
                        playNet(playPosition);
                        playPosition = 0;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer.isPlaying()) {
                        playPosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.stop();
                    }
                    break;
            }
        }
    }

    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener) {
        // Does nothing before the first focus request, because the manager is still null then.
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

}
