/*
 * Shows a two-column grid of channels from a media-list request, grouped under sticky letter
 * headers and indexed by a side letter bar. requestPageInfo sends the request, and on success
 * fillPageUI replaces the adapter content. The adapter sorts items by the first pinyin letter of
 * each name and records where each letter group starts. Touching a letter on the side bar uses
 * those records to scroll the grid, and pulling down reruns the request. After each successful
 * load with items, an optional listener receives the first item; subclasses attach their own item
 * click handling.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N3AARemoveVideo;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Trans2PinYin;
import com.dalnorix.pad.gxtv.view.Receivable;
import com.dalnorix.pad.gxtv.view.stickygrid.SideBar;
import com.dalnorix.pad.gxtv.view.stickygrid.StickyGridHeadersGridView;
import com.dalnorix.pad.gxtv.view.stickygrid.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.obdezo.agility.dialog.SimpleProgressDialog;
import org.obdezo.agility.dialog.SweetDialog;
import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.BitmapLoader;
import org.obdezo.agility.view.SweetGridView;

abstract class AbsChannelListPage extends LinearLayout implements Receivable {
	private static final String TAG = AbsChannelListPage.class.getSimpleName();
	private SwipeRefreshLayout swipeRefreshLayout = null;
	
	private String mediaAssetsId;
	private String categoryId;
	protected Adapter adapter;
	private SweetGridView grid;
	private SideBar side;
	/**
	 * Read in fillPageUI after each successful load; null means nothing is auto-played.
	 */
	private OnOncePlayListener oncePlayListener = null;

	protected AbsChannelListPage(Context context, String mediaAssetsId, String categoryId) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_channel_list, this);
		this.mediaAssetsId = mediaAssetsId;
		this.categoryId = categoryId;
		adapter = new Adapter(context);
		
		grid = (StickyGridHeadersGridView) findViewById(R.id.grid);
		grid.setNumColumns(2);
		grid.setAdapter(adapter);
		
        side = (SideBar) findViewById(R.id.side);
        side.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
        	// Looks up the letter's first item position and its section order, ignoring a letter
        	// that has no section (either lookup gives -1). The target adds three per earlier
        	// section to the position. For example, 'C' as the third section starting at item 5
        	// gives 2 * 3 + 5 = 11.
        	private void setSide(char c) {
				int position = adapter.getSessionPosition(c);
				int index = adapter.getSessionIndexInAll(c);
				if (position == -1 || index == -1) {
					return;
				}
				grid.setSelection(index * 3 + position);
			}
			
			@Override
			public void onTouchingLetterChanged(String s) {
				setSide(s.charAt(0));
			}
		});
        
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Clip-bounds layout mode and right-to-left direction are applied only on API 18 and
		// later; older devices keep the defaults.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			swipeRefreshLayout.setLayoutMode(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS);
			swipeRefreshLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		// With splitting off, a multi-touch gesture is not divided among child views.
		swipeRefreshLayout.setMotionEventSplittingEnabled(false);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, 
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light, 
				android.R.color.holo_green_light);
		// A pull-down reruns the whole request; the spinner is stopped in fillPageUI on success or
		// in onError.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				Log.i("Test", "下拉刷性");
				requestPageInfo();
			}
		});
        
        
	}

	protected void requestPageInfo() {
		N3ADGetMediaList request = new N3ADGetMediaList(mediaAssetsId, categoryId);
		// Only a successful response touches the list. onError ends the refresh spinner and shows
		// the network tip.
		request.setOnRequestListener(new OnGeneralRequestAdapter<N3ADGetMediaList.Response>() {
			@Override
			public void onSuccess(N3ADGetMediaList.Response data) {
				fillPageUI(data);
			}

			@Override
			public void onError(Exception e) {
				stopRefresh();
				Toast.makeText(getContext(), R.string.tips_network_err, Toast.LENGTH_SHORT).show();
			}
		});
		APIManager.getInstance().doRequest(request);
	}
	
	/**
	 * Clears first because addAll clears only when given a non-empty list. The explicit removeAll
	 * is what empties the grid when the response has no items.
	 */
	protected void fillPageUI(N3ADGetMediaList.Response data) {
		adapter.removeAll();
		adapter.addAll(data.item);
		adapter.notifyDataSetChanged();
		//加载后自动播放第一个频道
		if (oncePlayListener != null
				&& data != null && data.item != null
				&& data.item.size() > 0) {
			oncePlayListener.oncePlay(data.item.get(0));
		}
		stopRefresh();
	}
	
	/**
	 * 停止刷新状态
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running, so both the success and error paths can call it
		// unconditionally.
		if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public void setOncePlayListener(OnOncePlayListener listener) {
		this.oncePlayListener = listener;
	}
	
	protected final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Changes the view with id collect_container, not the grid.
	 */
	public void setGridVisibility(int visibility) {
		findViewById(R.id.collect_container).setVisibility(visibility);
	}

	/**
	 * 数据加载后播放第一项的回调接口
	 */
	public interface OnOncePlayListener {
		void oncePlay(N3ADGetMediaList.Response.Item firstItem);
	}

	/**
	 * Holds the sorted items for the grid. getHeaderId groups consecutive rows by their letter for
	 * the sticky headers.
	 */
	public class Adapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {

		private List<N3ADGetMediaList.Response.Item> mItems;
		/**
		 * One (letter, first item position) pair per section, in display order; the side bar and
		 * letter lookups are built from it.
		 */
		private List<Pair<Character, Integer>> positionIndex;
		private LayoutInflater inflater;

		/**
		 * When true, each cell shows a delete button that removes that channel from the
		 * collection.
		 */
		private boolean isEditMode;

		public Adapter(Context context) {
			inflater = LayoutInflater.from(context);
			mItems = new ArrayList<N3ADGetMediaList.Response.Item>(0);
			positionIndex = new ArrayList<Pair<Character, Integer>>(0);
		}

		/**
		 * Returning false makes the AdapterView ask isEnabled for each position instead of
		 * assuming all are enabled.
		 */
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public N3ADGetMediaList.Response.Item getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null or empty list changes nothing. Otherwise each item gets a section letter, the
		 * caller's list is sorted in place and copied into mItems, and positionIndex and the side
		 * bar are rebuilt.
		 */
		public void addAll(List<N3ADGetMediaList.Response.Item> items) {
			if (items != null && items.size() > 0) {
				removeAll();
				String pinyin = null;
				int size = items.size();

				for (int i = 0; i < size; i++) {
					N3ADGetMediaList.Response.Item tempItem = items.get(i);
					String name = tempItem.name;
					// The letter is the uppercased first character of the pinyin of the name's
					// first character. An empty name, empty pinyin, or a result outside A-Z
					// becomes '#'.
					if (!TextUtils.isEmpty(name) && name.length() >= 1) {
						pinyin = Trans2PinYin.doTransform(name.substring(0, 1));
						tempItem.session = (TextUtils.isEmpty(pinyin) ? '#' : pinyin.toUpperCase().charAt(0));
						tempItem.session = ("abcdefghijklmnopqrstuvwxyz".toUpperCase().contains(
								tempItem.session + "") ? tempItem.session : '#');
					} else {
						tempItem.session = '#';
					}
				}

				// Collections.sort is stable, so items with the same letter keep their incoming
				// order, and '#' items end up last.
				Collections.sort(items, new PinyinComparator());

				// The value 0 never equals a letter or '#', so the first item always opens a
				// section. For example, letters A, A, B, # give pairs (A,0), (B,2), (#,3).
				char previousSession = 0;
				for (int i = 0; i < size; i++) {
					N3ADGetMediaList.Response.Item tempItem = items.get(i);
					if (previousSession != tempItem.session) {
						positionIndex.add(new Pair<Character, Integer>(tempItem.session, i));
					}
					previousSession = tempItem.session;
					mItems.add(tempItem);
				}
				// The insertion-ordered set gives the side bar its letters in section order.
				Set<String> s = new LinkedHashSet<String>(positionIndex.size());
				for (Pair<Character, Integer> item : positionIndex) {
					s.add(item.first + "");
				}
				side.resetSideBarContent(s.toArray(new String[s.size()]));
			}
		}

		/**
		 * Rebuilds the side bar from positionIndex on every notify, edit-mode toggles included,
		 * and redraws it with postInvalidate.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			Set<String> s = new LinkedHashSet<String>(positionIndex.size());
			for (Pair<Character, Integer> item : positionIndex) {
				s.add(item.first + "");
			}
			side.resetSideBarContent(s.toArray(new String[s.size()]));
			side.postInvalidate();
		}

		/**
		 * Only empties the data; the grid and side bar change when notifyDataSetChanged is called.
		 */
		public void removeAll() {
			positionIndex.clear();
			mItems.clear();
		}

		/**
		 * Returns the first item position of the letter's section, or -1 when the letter has no
		 * section.
		 */
		public int getSessionPosition(char session) {
			int size = positionIndex.size();
			Pair<Character, Integer> pair = null;
			for (int i = 0; i < size; i++) {
				pair = positionIndex.get(i);
				if (pair.first == session) {
					return pair.second;
				}
			}
			return -1;
		}

		/**
		 * Returns the section's rank among sections (0 for the first), or -1 when the letter has
		 * no section.
		 */
		public int getSessionIndexInAll(char session) {
			int size = positionIndex.size();
			Pair<Character, Integer> pair = null;
			for (int i = 0; i < size; i++) {
				pair = positionIndex.get(i);
				if (pair.first == session) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public long getHeaderId(int position) {
			return getItem(position).session;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_live_channel_session, parent, false);
			}

			((TextView) convertView).setText(getItem(position).session + "");
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are reused, so the image, the delete button's visibility and its listener are
			// set on every bind to match the current item and mode.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_live_channel, null);
			}

			final N3ADGetMediaList.Response.Item item = getItem(position);
			NetworkImageView image = (NetworkImageView) BaseUtils.getViewByHolder(convertView, R.id.image);
			// An empty image address is replaced with a bare scheme prefix and written back to the
			// item, so later binds skip this branch.
			if (item.img_h.equals("")) {
				item.img_h = "http://";
			}
			BitmapLoader.getInstance().setImageFromNetwork(image, item.img_h, R.mipmap.bg_item_live,
					R.mipmap.bg_item_live);

			final View deleteBtn = BaseUtils.getViewByHolder(convertView, R.id.btn_delete);
			deleteBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
			// The listener is set only in edit mode; outside it the button is hidden.
			if (isEditMode) {
				final String collectId = item.id;
				// Removes this single collect id through CollectManager while a progress dialog
				// shows. On success the collection is synced before the dialog closes, and either
				// outcome shows a toast.
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final SweetDialog progressDialog = SimpleProgressDialog.create(getContext(),
								R.string.tips_cancel_collected);
						progressDialog.show();
						Set<String> collectIdSet = new HashSet<String>(1);
						collectIdSet.add(collectId);
						CollectManager.getInstance().remove(collectIdSet,
								new OnGeneralRequestAdapter<N3AARemoveVideo.Response>() {
									@Override
									public void onSuccess(N3AARemoveVideo.Response obj) {
										CollectManager.getInstance().sync();
										progressDialog.dismiss();
										Toast.makeText(getContext(), R.string.tips_cancel_collected_success,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onError(Exception e) {
										progressDialog.dismiss();
										Toast.makeText(getContext(), R.string.tips_cancel_collected_err,
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
			}

			return convertView;
		}

		/**
		 * Orders by section letter with '#' after every letter; two '#' items compare equal.
		 */
		private class PinyinComparator implements Comparator<N3ADGetMediaList.Response.Item> {
			@Override
			public int compare(N3ADGetMediaList.Response.Item o1, N3ADGetMediaList.Response.Item o2) {
				int cmp = 1;
				if (o1.session == '#') {
					cmp = (o2.session == '#') ? 0 : 1;
				} else if (o2.session == '#') {
					cmp = -1;
				} else {
					if (o1.session < o2.session)
						cmp = -1;
					else if (o1.session > o2.session)
						cmp = 1;
					else
						cmp = 0;
				}
				return cmp;
			}
		}

		/**
		 * Redraws the grid so every cell shows or hides its delete button.
		 */
		public void setEditMode(boolean editMode) {
			isEditMode = editMode;
			notifyDataSetChanged();
		}

		public boolean isEditMode() {
			return isEditMode;
		}
	}

}
