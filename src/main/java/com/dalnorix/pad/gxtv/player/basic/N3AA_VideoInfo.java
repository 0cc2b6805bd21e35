/*
 * Serializable holder for one video's details, delivered to onVideoInfoComplete as the response
 * data of getVideoInfoByParams. Most values are kept as strings, while video_type and index_count
 * are ints. Episodes nest as index_list, then its Index entries, then each entry's media_list of
 * Media, and each Media carries its own url, type and state.
 */
package com.dalnorix.pad.gxtv.player.basic;

import java.io.Serializable;
import java.util.ArrayList;

public final class N3AA_VideoInfo implements Serializable {
	public String id;
	public String pid;
	public String name;
	public String service_id;
	public String category_id;
	public String online_time;
	public String point;
	public String time_len;
	public String desc;
	public String director;
	public ArrayList<Director> director_list;
	public String actor;
	public ArrayList<Actor> actor_list;
	public String area;
	public String kind;
	public String ui_style;
	public String img_big;
	public String img_small;
	public String img_h;
	public String img_v;
	public String img_s;
	public String img_normal;
	public String user_score;
	public String score_times;
	public String index_order;
	public String view_type;
	public String live_type;
	public String show_time;
	public String media_assets_id;
	public String index_ui_type;
	public String corner_mark;
	public String corner_mark_img;
	public String dvb;
	public String offline_download_support;
	public String billing;
	public String play_count;
	/**
	 * An int here, unlike the string video_type in N3AA_PlayBill.
	 */
	public int video_type;
	public int index_count;
	public String index_current;
	/**
	 * Holds the episode list together with its own count_num; nothing in this class keeps the two
	 * consistent.
	 */
	public IndexList index_list;

	private static class Director implements Serializable {
		public String name;
		public int label;
		public String id;
	}

	public static class Actor implements Serializable {
		public String name;
		public int label;
		public String id;
	}

	public static class IndexList implements Serializable {
		public int count_num;
		public ArrayList<Index> index;
	}

	public static class Index implements Serializable {
		public String index;
		public int user_score;
		public String desc;
		public String name;
		public int time_len;
		public String watch_focus;
		public String img;
		public String online_time;
		public ArrayList<Media> media_list;
	}

	/**
	 * One playable source of an episode; url is the address a player would open.
	 */
	public static class Media implements Serializable {
		public String id;
		public int user_score;
		public String url;
		public String tag;
		public String type;
		public String caps;
		public String online_time;
		public String state;
	}
}
