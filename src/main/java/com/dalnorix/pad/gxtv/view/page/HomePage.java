/*
 * Start page showing recommended entries in a two-column pull-to-refresh grid. Once the base URL
 * is ready, it requests EPG metadata and fills the grid from the "pad_index_recom" group. A tap
 * dispatches on the item's action, either to a live playback screen or to a search-result screen.
 * Action-bar buttons open the search screen and the multiscreen screen.
 */
package com.dalnorix.pad.gxtv.view.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.Live2Activity;
import com.dalnorix.pad.gxtv.activity.SearchActivity;
import com.dalnorix.pad.gxtv.activity.SearchResultActivity;
import com.dalnorix.pad.gxtv.entity.MetaData;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;
import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.multiscreen.MultiscreenActivity;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.BaseRequestController;
import com.dalnorix.pad.gxtv.request.OnEPGRequestAdapter;

import org.obdezo.agility.adapter.SimpleArrayAdapter;
import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.util.BitmapLoader;
import org.obdezo.agility.view.swiperefresh.AbsSwipeView;
import org.obdezo.agility.view.swiperefresh.SwipeGridView;

/**
 *
 * 首页
 */
public class HomePage extends ActionBarPage {

    private SwipeGridView list;
    private ListAdapter adapter;

    public HomePage(Context context) {
        super(context, R.layout.page_home);
    }

    @Override
    protected void onCreateContentView(Context context) {

        actionBarController.showBtn(R.id.btn_multi, R.id.btn_search);

        adapter = new ListAdapter(context);
        list = (SwipeGridView) findViewById(R.id.list);
        list.setNormalStyle();
        // There is no paging. A pull-up only finishes its indicator immediately.
        list.setHasMoreData(false);
        list.setAdapter(adapter);
        list.setNumColumnsAndNormalStyle(2);
        list.setOnRefreshListener(new AbsSwipeView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Passing false skips the full-screen loading overlay, since the list's own pull
                // header already shows progress.
                requestPageInfo(false);
            }

            @Override
            public void onPullUpToRefresh() {
                list.onPullUpRefreshComplete();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MetaData.Item item = adapter.getItem(position);
                String action = item.action;
                if ("play_playbill".equals(action)) {
                    // The 1000L literal makes the product a long, so a large started_time_len
                    // cannot overflow int.
                    Live2Activity.forward(getContext(),
                            item.name, item.video_id, item.nns_day, item.begin_time, item.started_time_len * 1000L);
                } else if ("show_playbill_search_list".equals(action)) {
                    SearchResultActivity.forward(getContext(), item.search_key, item.nns_day_begin, item.nns_day_end);
                } else {
                    // Actions other than the two handled ones only show a short toast naming the
                    // action.
                    Toast.makeText(getContext(), "not support action: " + action, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.forward(getContext());
            }
        });

        findViewById(R.id.btn_multi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiscreenActivity.forward(getContext());
            }
        });
    }

    private void requestPageInfo(boolean isFirst) {

        // isFirst is true for the base-URL event and for overlay retries. Those show the loading
        // overlay, while pull refreshes do not.
        if (isFirst) {
            statusController.showLoading();
        }


        N3A3EPG epg = new N3A3EPG();
        epg.setOnRequestListener(new OnEPGRequestAdapter() {
            @Override
            public void onSuccess(N3A3EPG.Response data) {
                // On success, both refresh indicators are finished and the last-refresh time is
                // stamped. On error, the indicators are finished without updating the time.
                list.onPullDownRefreshCompleteAndUpdateTime();
                list.onPullUpRefreshComplete();
                fillPageUI(data.metadata);
            }

            @Override
            public void onError(Exception e) {
                list.onPullDownRefreshComplete();
                list.onPullUpRefreshComplete();
                statusController.showError(-1, R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPageInfo(true);
                    }
                });
            }
        });
        APIManager.getInstance().doRequest(epg);
    }

    private void fillPageUI(MetaData data) {
        statusController.showContent();

        // The list is cleared first, so a refresh replaces the entries rather than appending to
        // them.
        adapter.removeAll();

        // Only the first group whose id matches is used. If no group matches, the grid is left
        // empty.
        for (MetaData.PageGroup pageGroup : data.data.group) {
            if ("pad_index_recom".equals(pageGroup.id)) {
                for (MetaData.Item item : pageGroup.getPage().item) {
                    adapter.addItem(item);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceive(int type) {
        switch (type) {
            case TYPE_BASE_URL_SUCCESS:
                requestPageInfo(true);
                break;
            case TYPE_BASE_URL_ERROR:
                statusController.showError(-1, R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseParamsProvider.getInstance().isReady()) {
                            requestPageInfo(true);
                        } else {
                            new BaseRequestController().start();
                        }
                    }
                });
                break;
            case TYPE_BASE_URL_LOADING:
                statusController.showLoading();
                break;
        }
    }

    /**
     * Binds each metadata item to a row showing its name and its default_img image.
     */
    private static class ListAdapter extends SimpleArrayAdapter<MetaData.Item> {
        private Context context;
        private LayoutInflater inflater;

        private ListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MetaData.Item item = getItem(position);

            // Rows are inflated only when no recycled view is supplied. A recycled row gets both
            // its text and its image set again, so nothing from the previous item remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_list, null);
            }

            TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.name);

            NetworkImageView image = (NetworkImageView) BaseUtils.getViewByHolder(convertView, R.id.image);

            name.setText(item.name);
            BitmapLoader.getInstance().setImageFromNetwork(image, item.default_img);
            return convertView;
        }
    }
}
