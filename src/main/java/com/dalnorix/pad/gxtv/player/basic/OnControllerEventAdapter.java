/*
 * Gives every player callback an empty default body so a subclass overrides only the events it
 * handles. onInfo and onError return false unless overridden, and onUIClick adds a view-click hook
 * that does nothing here.
 */
package com.dalnorix.pad.gxtv.player.basic;

import android.media.TimedText;
import android.view.View;

import com.dalnorix.library.player.core.IMediaPlayerCallBack;

public abstract class OnControllerEventAdapter implements IMediaPlayerCallBack {

    @Override
    public void onPrepared(Object mp) {

    }

    @Override
    public boolean onInfo(Object mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(Object mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(Object mp, int percent) {

    }

    @Override
    public void onCompletion(Object mp) {

    }

    @Override
    public void onSeekComplete(Object mp) {

    }

    @Override
    public void onTimedText(Object mp, TimedText text) {

    }

    @Override
    public void onProgressInSecond() {

    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceChanged(int format, int w, int h) {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    public void onUIClick(View v) {
    }
}
