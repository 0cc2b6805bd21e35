/*
 * Shows a volume popup: a vertical seek bar that mirrors the music-stream volume, plus a mute
 * checkbox. The constructor gets the AudioManager and then calls init, which syncs the bar with
 * the current volume. Every progress change is forwarded to the listener, whether it comes from a
 * user drag, from setVoiceValue, from syncVoiceValue or from the mute checkbox. The view itself
 * never writes the system volume.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dalnorix.pad.gxtv.R;

import org.obdezo.agility.view.SeekBarVertical;

/**
 * 音量控制弹出框
 */
public class VoiceControllerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBarVertical mVoiceSeeker;
    private CheckBox mNoSound;
    private OnVoiceChangedListener mListener;
    private AudioManager mAudioManager;

    public VoiceControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before init, because init calls syncVoiceValue, which reads mAudioManager.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.player_pop_voice_controller, this);
        mVoiceSeeker = (SeekBarVertical) findViewById(R.id.player_voice_seeker);
        mNoSound = (CheckBox) findViewById(R.id.player_chk_no_sound);
        mVoiceSeeker.setOnSeekBarChangeListener(this);
        // mListener is still null at this point, so this first sync is not reported to anyone.
        syncVoiceValue();
        mNoSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting sets the bar to 0. Unmuting always sets it to 5, not to the level in use
                // before muting.
                if (mNoSound.isChecked()) {
                    mVoiceSeeker.setProgress(0);
                } else {
                    mVoiceSeeker.setProgress(5);
                }
            }
        });
    }

    public int getProgress() {
        return mVoiceSeeker.getProgress();
    }

    public int getMax() {
        return mVoiceSeeker.getMax();
    }

    public void setOnVoiceChangedListener(OnVoiceChangedListener listener) {
        mListener = listener;
    }

    public void setVoiceValue(int current_voice_value) {
        // Clamps the value into range. With a max of 15, a value of 20 becomes 15 and a value of
        // -3 becomes 0.
        if (current_voice_value > mVoiceSeeker.getMax()) {
            current_voice_value = mVoiceSeeker.getMax();
        } else if (current_voice_value < 0) {
            current_voice_value = 0;
        }
        mVoiceSeeker.setProgress(current_voice_value);
    }

    public void syncVoiceValue() {
        // The max is set before the progress so the current volume is not clipped against the
        // bar's old max.
        mVoiceSeeker.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVoiceSeeker.setProgress(volume);
        // Keeps the mute box in line with the volume: it is checked exactly when the volume is 0.
        mNoSound.setChecked(volume == 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != mListener)
            mListener.onVoiceChanged(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnVoiceChangedListener {
        public void onVoiceChanged(int voice);
    }
}
