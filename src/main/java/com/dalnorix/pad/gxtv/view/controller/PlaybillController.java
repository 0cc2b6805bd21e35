/*
 * Shows a playbill as a horizontal day strip (RecyclerView) and a grid of sessions (GridView),
 * both reading live.getPlaybillDataProvider(). selected_day is the shared state: tapping a day
 * sets it and refreshes both adapters, TimeAdapter lists that day's sessions, and onItemClick
 * reports the tapped session with that day to OnPlaybillClickListener. syncUI returns to the
 * provider's current day and session. setStyle swaps item layouts but only affects views inflated
 * afterwards.
 */
package com.dalnorix.pad.gxtv.view.controller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.player.basic.N3AA_PlayBill;
import com.dalnorix.pad.gxtv.view.page.Live;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PlaybillController implements AdapterView.OnItemClickListener {

    private static final int BEFORE_DAY = 6;

    private Live live = null;

    private Context context;
    private DateAdapter dayAdapter;
    private TimeAdapter timeAdapter;
    private LayoutInflater inflater;

    private OnPlaybillClickListener listener;

    private RecyclerView listDay;
    private GridView listTime;
    /**
     * Index into the provider's day list; it is 0 until syncUI or a day tap changes it.
     */
    private int selected_day;
    private int dayListRes;
    private int timeListRes;

    public interface OnPlaybillClickListener {
        void onPlaybillClick(int dayIndex, int sessionIndex, boolean canPlay);
    }

    public PlaybillController(Live live, RecyclerView listDay, GridView listTime, int num_column) {
        this.live = live;
        // The context comes from the day list and serves for inflating and for string resources.
        context = listDay.getContext();

        this.listDay = listDay;
        this.listTime = listTime;
        this.listTime.setNumColumns(num_column);
        this.inflater = LayoutInflater.from(context);
        this.dayAdapter = new DateAdapter();
        this.timeAdapter = new TimeAdapter();

        this.listDay.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.listDay.setAdapter(this.dayAdapter);
        this.listTime.setAdapter(this.timeAdapter);
        this.listTime.setOnItemClickListener(this);

        this.dayListRes = R.layout.item_live_playback_day;
        // Default layouts, which setStyle may replace.
        this.timeListRes = R.layout.item_live_playback_session;
    }

    public void setStyle(int dayListRes, int timeListRes) {
        this.dayListRes = dayListRes;
        this.timeListRes = timeListRes;
    }

    public void syncUI() {
        dayAdapter.notifyDataSetChanged();
        timeAdapter.notifyDataSetChanged();
        // Overrides the user's day choice with the provider's current day, then scrolls both lists
        // to the current day and session.
        selected_day = live.getPlaybillDataProvider().getCurrentDayIndex();
        listDay.smoothScrollToPosition(selected_day);
        listTime.smoothScrollToPosition(live.getPlaybillDataProvider().getCurrentTimeIndex());
    }

    public void setOnPlaybillClickListener(OnPlaybillClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox itemView = (CheckBox) view;
        // Only enabled (playable) and unchecked items pass; the checked item is the provider's
        // current session, so tapping it does nothing.
        if (itemView.isEnabled() && !itemView.isChecked() && listener != null) {
            N3AA_PlayBill.Item time = live.getPlaybillDataProvider().getTime(selected_day, position);
            listener.onPlaybillClick(selected_day, position, time.can_play == 1);
        }
    }

    private class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return live.getPlaybillDataProvider().getTimes(selected_day).size();
        }

        @Override
        public N3AA_PlayBill.Item getItem(int position) {
            // A position beyond the day's list yields an empty Item instead of throwing.
            return live.getPlaybillDataProvider().getTimes(selected_day).size() > position
                    ? live.getPlaybillDataProvider().getTimes(selected_day).get(position) : new N3AA_PlayBill.Item();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            N3AA_PlayBill.Item item = getItem(position);
            if (convertView == null) {
                // A recycled convertView keeps the layout it was inflated with, so a timeListRes
                // change reaches only new rows.
                convertView = inflater.inflate(timeListRes, null);
            }

            CheckBox itemView = (CheckBox) convertView;
            // The row text puts the session start as HH:mm and the item text into the
            // txt_playback_session format.
            itemView.setText(String.format(context.getString(R.string.txt_playback_session), convertHourOfDay(item.begin), item.text));
            itemView.setEnabled(item.can_play == 1);
            if (itemView.isEnabled()) {
                // Only the current session on the provider's current day shows as checked, and
                // unplayable items are always unchecked.
                itemView.setChecked(selected_day == live.getPlaybillDataProvider().getCurrentDayIndex() && position == live.getPlaybillDataProvider().getCurrentTimeIndex());
            } else {
                itemView.setChecked(false);
            }
            return convertView;
        }

        private String convertHourOfDay(String date_str) {
            String s = "";
            Date date;
            try {
                // begin is read as HHmmss, for example "083000" becomes "08:30"; unparsable input
                // gives an empty string.
                date = new SimpleDateFormat("HHmmss").parse(date_str);
            } catch (Exception e) {
                return s;
            }

            s = new SimpleDateFormat("HH:mm").format(date);

            return s;
        }
    }

    private class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around the inflated view.
            return new RecyclerView.ViewHolder(inflater.inflate(dayListRes, viewGroup, false)){};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TextView itemView = (TextView) viewHolder.itemView;
            itemView.setText(convertWeekOfDay(live.getPlaybillDataProvider().getDay(position).day));
            // The selected day is drawn disabled, which marks it and keeps a second tap on it from
            // firing.
            itemView.setEnabled(position != selected_day);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured from this bind; both adapters refresh so the strip
                    // moves the mark and the grid shows the new day's sessions.
                    selected_day = position;

                    dayAdapter.notifyDataSetChanged();
                    timeAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return live.getPlaybillDataProvider().getDays().size();
        }

        private String convertWeekOfDay(String date_str) {
            String s = "";
            Date date;
            try {
                // Input is yyyyMMdd and output is MM.dd, or the txt_today string when it matches
                // today's month and day; unparsable input gives "".
                date = new SimpleDateFormat("yyyyMMdd").parse(date_str);
            } catch (Exception e) {
                return s;
            }
            DateFormat f = new SimpleDateFormat("MM.dd");
            s = f.format(date);
            if (f.format(new Date()).equals(s)) {
                s = context.getResources().getString(R.string.txt_today);
            }
            return s;
        }
    }
}
