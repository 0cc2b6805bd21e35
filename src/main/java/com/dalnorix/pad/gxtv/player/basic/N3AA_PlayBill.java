/*
 * Serializable holder for one video's schedule, with metadata strings and a list of days. Each day
 * holds timed items with a begin time, a length, text and a can_play flag.
 */
package com.dalnorix.pad.gxtv.player.basic;

import java.io.Serializable;
import java.util.ArrayList;

public final class N3AA_PlayBill implements Serializable {
	public String pid;
	public String video_id;
	public String video_type;
	public String play_bill_type;
	public String timezone;
	public String ts_limit_min;
	public String ts_limit_max;
	public String ts_default_pos;
	public ArrayList<Day> day;

	public static class Day implements Serializable {
		public String day;
		public ArrayList<Item> item;
	}

	public static class Item implements Serializable {
		public String begin;
		public int can_play;
		public String time_len;
		public String text;
	}
}
