/*
 * Side popup, 320dp wide, that hosts a PlaybillController for picking a playback day and time
 * slot. The controller owns the day list and the slot grid from the inflated layout and reports
 * clicks directly to the given listener; this class adds no dismissal of its own. syncUI asks the
 * controller to refresh its views.
 */
package com.dalnorix.pad.gxtv.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.view.controller.PlaybillController;
import com.dalnorix.pad.gxtv.view.page.Live;

import org.obdezo.agility.util.UIUtils;

public class PopUpPlayBack extends PopupWindow {
    private PlaybillController playbillController;

    /**
     * Kept here and also handed to the controller.
     */
    private Live live = null;

    public PopUpPlayBack(Live live, Context context, PlaybillController.OnPlaybillClickListener listener) {
        super(context);
        this.live = live;
        setWidth(UIUtils.dip2px(context, 320));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        View currentView = LayoutInflater.from(context).inflate(R.layout.view_player_live_playback, null, false);
        // The final argument 1 is passed to the controller as is.
        playbillController = new PlaybillController(live, (RecyclerView) currentView.findViewById(R.id.list_day),
                (GridView) currentView.findViewById(R.id.list_time), 1);
        playbillController.setOnPlaybillClickListener(listener);

        // Replaces the controller's day and session row layouts with player-specific ones.
        playbillController.setStyle(R.layout.item_live_playback_day_in_player,
                R.layout.item_live_playback_session_in_player);
        setContentView(currentView);
    }

    public void syncUI() {
        playbillController.syncUI();
    }
}
