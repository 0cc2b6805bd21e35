/*
 * Lets the user type a keyword, or pick one from two two-column keyword lists, and then opens
 * SearchResultActivity for it. Recent keywords are kept in preferences under KEY_HISTORY_SORT as
 * one string joined by "<>". gotoSearch writes that string, and fillHistoryList reads it back on
 * every resume, newest first. Hot keywords are fetched once, in onCreate. Tapping a keyword in
 * either list only copies it into the search box, and a search starts only from the search button.
 */
package com.dalnorix.pad.gxtv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N21AGetHotWord;
import com.dalnorix.pad.gxtv.persistent.PreferencesHelper;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.obdezo.agility.adapter.SimpleArrayAdapter;

public class SearchActivity extends AbsReceiverActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Starts the screen with no extras; everything it shows comes from preferences and the
	 * hot-word request.
	 */
	public static void forward(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}

	private static final String KEY_HISTORY = "search_history";

	private static final String KEY_HISTORY_SORT = "search_history_sort";

	/**
	 * Main-thread handler, used only to delay finish() after the soft keyboard is asked to hide.
	 */
	private Handler handler = new Handler();
	private List2GridAdapter historyAdapter;
	private List2GridAdapter hotAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		fillHotList();
	}

	/**
	 * Clears the search box each time the screen becomes visible again, including on return from
	 * the results screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		((TextView) this.findViewById(R.id.edt_search)).setText("");
	}

	/**
	 * History is reloaded on every resume, so a keyword that gotoSearch saved just before opening
	 * the results appears when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		fillHistoryList();
	}

	private void initView() {
		historyAdapter = new List2GridAdapter(this);
		hotAdapter = new List2GridAdapter(this);

		ListView list = (ListView) this.findViewById(R.id.list_history);
		list.setAdapter(historyAdapter);
		// Clicks are wired on the adapter, not the ListView, because each row holds two cells and
		// only the adapter knows which cell was tapped.
		historyAdapter.setOnItemClickListener(this);

		list = (ListView) this.findViewById(R.id.list_hot);
		list.setAdapter(hotAdapter);
		hotAdapter.setOnItemClickListener(this);

		this.findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.hideSoftInput(SearchActivity.this,
								SearchActivity.this
										.findViewById(R.id.edt_search));
						// Finishing waits 155 ms after the request to hide the keyboard.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								SearchActivity.this.finish();
							}
						}, 155);
					}
				});

		this.findViewById(R.id.btn_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoSearch(((TextView) SearchActivity.this
								.findViewById(R.id.edt_search)).getText()
								.toString().trim());
					}
				});

		this.findViewById(R.id.btn_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes an empty string over the stored history and hides the history
						// block; the adapter's items are left as they are.
						PreferencesHelper.getInstance()
						.setValue(KEY_HISTORY_SORT, "");
						SearchActivity.this.findViewById(R.id.container_history).setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * Does not call super: it hides the keyboard and finishes after the same 155 ms delay as the
	 * back button.
	 */
	@Override
	public void onBackPressed() {

		Tools.hideSoftInput(this, this.findViewById(R.id.edt_search));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SearchActivity.this.finish();
			}
		}, 155);
	}

	private void fillHistoryList() {
		List<String> keywordList = PreferencesHelper
				.getInstance().getStringList(KEY_HISTORY_SORT);
		if (keywordList == null || keywordList.isEmpty()) {
			this.findViewById(R.id.container_history).setVisibility(
					View.INVISIBLE);
		} else {
			this.findViewById(R.id.container_history).setVisibility(
					View.VISIBLE);
			historyAdapter.removeAll();
			// Stored order runs from oldest to newest, so walking backwards puts the newest
			// keyword first. For example, stored a, b, c fills the rows as "c b" and then "a" with
			// an empty cell.
			for (int ii = keywordList.size() - 1; ii >= 0; ii--)
				historyAdapter.addItem(keywordList.get(ii));
			historyAdapter.notifyDataSetChanged();

		}
	}

	private void fillHotList() {
		N21AGetHotWord request = new N21AGetHotWord();
		// The list is replaced on success. On error nothing happens, so the hot list stays empty.
		request.setOnRequestListener(new OnGeneralRequestAdapter<N21AGetHotWord.Response>() {
			public void onSuccess(N21AGetHotWord.Response response) {
				hotAdapter.removeAll();
				for (N21AGetHotWord.Response.Item item : response.hot_word_list) {
					hotAdapter.addItem(item.name);
				}
				hotAdapter.notifyDataSetChanged();
			};

			@Override
			public void onError(Exception exception) {
			}
		});
		APIManager.getInstance().doRequest(request);
	}

	@Override
	protected void onPageUpdate(int event) {
	}

	/**
	 * Cells call this with a null parent, so only the view is used. Its text is copied into the
	 * search box and no search is started.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((TextView) this.findViewById(R.id.edt_search)).setText(((TextView) view).getText().toString());
	}

	private void gotoSearch(String text) {
		// The text arrives trimmed, so a query of only spaces shows the empty-search toast and
		// saves nothing.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(getBaseContext(), R.string.tips_search_empty, Toast.LENGTH_SHORT).show();
		} else {
			SearchResultActivity.forward(this, text);

			// The results screen is opened first, and the history is updated after. A repeated
			// keyword is removed and appended again, which moves it to the newest end.
			List<String> searchList = PreferencesHelper.getInstance().getStringList(KEY_HISTORY_SORT);
			if(searchList == null){
			    searchList = new ArrayList<String>();
			}

			if(searchList.contains(text)){
			    searchList.remove(text);
			}
			searchList.add(text);
			
			StringBuffer searchStrings = new StringBuffer();
			int startPos = 0;
			// Only the last six entries are written. With stored a to f, searching g makes seven
			// entries and startPos 1, so the saved string is "b<>c<>d<>e<>f<>g".
			if(searchList.size() > 6){
			    startPos = searchList.size() - 6;//最多保留6个
			}
			for(int i=startPos; i < searchList.size(); i++){
			    if(i == searchList.size() -1){
			        searchStrings.append(searchList.get(i));
			    }else{
			        searchStrings.append(searchList.get(i) + "<>");
			    }
			}
			PreferencesHelper.getInstance().setValue(KEY_HISTORY_SORT, searchStrings.toString());
		}
	}
	/**
	 * Lays a flat list of strings out as rows of numColumns cells. Each row is a horizontal
	 * LinearLayout built in code.
	 */
	private static class List2GridAdapter extends SimpleArrayAdapter<String>
			implements View.OnClickListener {
		private Context context;
		private LayoutInflater inflater;
		private AdapterView.OnItemClickListener onItemClickListener;
		private int numColumns;

		public List2GridAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			numColumns = 2;
		}

		@Override
		public int getCount() {
			int size = getDatas().size();
			// The row count is the item count divided by the column count, rounded up. For
			// example, 5 items in 2 columns give 2 + 1 = 3 rows.
			int count = (size / numColumns);
			count += (size % numColumns) == 0 ? 0 : 1;
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createConvertView(position);
			}

			// The tag holds the row's cell views, set in createConvertView. A view without that
			// tag is returned unchanged.
			Object object = convertView.getTag();
			if (object != null) {
				@SuppressWarnings("unchecked")
				List<View> holder = (List<View>) object;
				updateConvertView(position, holder);
			}

			return convertView;
		}

		private View createConvertView(int position) {
			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.HORIZONTAL);
			// Width 0 with weight 1 splits the row evenly between the cells.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			List<View> holder = new ArrayList<View>(numColumns);
			for (int ii = 0; ii < numColumns; ii++) {
				View convertView = inflater.inflate(
						R.layout.item_search_keyword, null);
				container.addView(convertView, params);
				holder.add(convertView);
				convertView.setOnClickListener(this);
			}
			container.setTag(holder);

			return container;
		}

		private void updateConvertView(int line, List<View> holder) {
			int allSize = getDatas().size();
			int size = Math.min(holder.size(), numColumns);
			for (int ii = 0; ii < size; ii++) {
				View convertView = holder.get(ii);
				// This is the flat index of the cell. With 5 items, row 2 column 1 maps to index
				// 5, which is past the end, so that cell becomes INVISIBLE. INVISIBLE keeps its
				// space, so the left cell stays half width.
				int position = line * numColumns + ii;
				if (position < allSize) {
					convertView.setVisibility(View.VISIBLE);
					updateKeywordItem(convertView, getItem(position), position);
				} else {
					convertView.setVisibility(View.INVISIBLE);
				}
			}
		}

		private void updateKeywordItem(View convertView, String item,
				int position) {
			// The cell's view id is set to its flat index so that onClick can pass it on as the
			// position.
			convertView.setId(position);
			TextView tv = (TextView) convertView;
			tv.setText(item);
			if (position % 2 == 1) {
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// Reports the click with a null parent and id -1; the position is the flat index
				// stored as the view id.
				onItemClickListener.onItemClick(null, v, v.getId(), -1);
			}
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			onItemClickListener = listener;
		}

	}
}
