/*
 * Shows programme-guide entries that match a keyword within a day range, and opens the live screen
 * for a tapped entry. The keyword and range arrive as intent extras, read in onCreate.
 * requestPageInfo is reached only from the list's pull-down refresh. It replaces the adapter
 * contents with the server response, or shows an error or empty-result tip in place of the list.
 * There is no paging, so pull-up only ends its own refresh.
 */
package com.dalnorix.pad.gxtv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.entity.N3AASearchPlaybill;
import com.dalnorix.pad.gxtv.request.APIManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.obdezo.agility.adapter.SimpleArrayAdapter;
import org.obdezo.agility.util.BaseUtils;
import org.obdezo.agility.view.swiperefresh.AbsSwipeView;
import org.obdezo.agility.view.swiperefresh.SwipeListView;

public class SearchResultActivity extends AbsReceiverActivity {

  private static final String FLAG_KEYWORD = "keyword";

  private static final String FLAG_DAY_BEGIN = "day_begin";

  private static final String FLAG_DAY_END = "day_end";

  /**
   * The default range covers seven calendar days: dayBegin is six days before today, and dayEnd is
   * today, both in yyyyMMdd.
   */
  public static void forward(Context context, String keyword) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.DAY_OF_MONTH, -6);
    String day_begin = sdf.format(calendar.getTime());
    String day_end = sdf.format(new Date());

    forward(context, keyword, day_begin, day_end);
  }

  /**
   * Passes the strings as given; no format check is done here.
   */
  public static void forward(Context context, String keyword, String dayBegin, String dayEnd) {
    Intent intent = new Intent(context, SearchResultActivity.class);
    intent.putExtra(FLAG_KEYWORD, keyword);
    intent.putExtra(FLAG_DAY_BEGIN, dayBegin);
    intent.putExtra(FLAG_DAY_END, dayEnd);
    context.startActivity(intent);
  }

  private SwipeListView list;
  private Adapter adapter;

  private String keyword;
  private String dayBegin;
  private String dayEnd;

  private TextView txt_search_result = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_result);

    keyword = getIntent().getStringExtra(FLAG_KEYWORD);
    dayBegin = getIntent().getStringExtra(FLAG_DAY_BEGIN);
    dayEnd = getIntent().getStringExtra(FLAG_DAY_END);

    // The adapter must exist before initView, because initView attaches it to the list.
    adapter = new Adapter(this);
    initView();
    // Starts the first load by triggering a pull-down refresh, whose listener calls
    // requestPageInfo.
    list.doPullRefreshing(true, 500);
  }

  private void initView() {
    list = (SwipeListView) findViewById(R.id.list);
    list.setAdapter(adapter);
    list.setHasMoreData(false);// 不存在往下拉，所以设置这个值
    list.setNormalStyle();
    list.onPullDownRefreshCompleteAndUpdateTime();
    list.setOnRefreshListener(new AbsSwipeView.OnRefreshListener() {
      @Override
      public void onPullUpToRefresh() {
        list.onPullUpRefreshComplete();
      }

      @Override
      public void onPullDownToRefresh() {
        requestPageInfo();
      }
    });
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        N3AASearchPlaybill.Response.Item item = adapter.getItem(index);
        Live2Activity.forward(SearchResultActivity.this, item.text, item.video_id, item.day,
            item.begin, 0);
      }
    });

    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    txt_search_result = (TextView) findViewById(R.id.txt_search_result);
  }

  private void requestPageInfo() {
    // The tip is hidden before each request so that an earlier error or empty message is not left
    // showing.
    findViewById(R.id.no_result_tips).setVisibility(View.GONE);
    // The single-argument URLEncoder.encode uses the platform default charset, and spaces become
    // "+".
    String encodedKeyword = URLEncoder.encode(keyword);
    N3AASearchPlaybill request =
        new N3AASearchPlaybill(encodedKeyword, dayBegin, dayEnd);
    request.setOnRequestListener(new OnGeneralRequestAdapter<N3AASearchPlaybill.Response>() {

      @Override
      public void onError(Exception exception) {
        // Both refresh states are ended on error as well as on success, so the list does not stay
        // in its loading state. The network-error image then takes the list's place.
        list.onPullDownRefreshCompleteAndUpdateTime();
        list.onPullUpRefreshComplete();
        findViewById(R.id.no_result_tips).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.no_result_tips)).setText("");
        ((TextView) findViewById(R.id.no_result_tips)).setCompoundDrawablesWithIntrinsicBounds(null,
            null, null, getResources().getDrawable(R.mipmap.ic_error_network));

        list.setVisibility(View.GONE);
      }

      public void onSuccess(N3AASearchPlaybill.Response result) {
        list.onPullDownRefreshCompleteAndUpdateTime();
        list.onPullUpRefreshComplete();
        // Results replace the previous contents rather than being added to them.
        adapter.removeAll();
        // 显示点播结果列表
        adapter.addAll(result.item);
        adapter.notifyDataSetChanged();

        // The empty check uses the adapter count, while the heading below shows the server's
        // count_num.
        if (adapter.getCount() == 0) {
          findViewById(R.id.no_result_tips).setVisibility(View.VISIBLE);
          ((TextView) findViewById(R.id.no_result_tips)).setText(R.string.tips_no_search_result);
          ((TextView) findViewById(R.id.no_result_tips)).setCompoundDrawablesWithIntrinsicBounds(
              null, null, null, getResources().getDrawable(R.mipmap.bg_search));
          list.setVisibility(View.GONE);
        }
        txt_search_result.setText("搜索到" + result.count_num + "条结果");
      };
    });
    APIManager.getInstance().doRequest(request);
  }

  @Override
  protected void onPageUpdate(int event) {
  }

  public static class Adapter extends SimpleArrayAdapter<N3AASearchPlaybill.Response.Item> {
    private Context context;
    private LayoutInflater inflater;

    public Adapter(Context context) {
      this.context = context;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_search_result, null);
      }
      TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.name);
      TextView desc = (TextView) BaseUtils.getViewByHolder(convertView, R.id.desc);
      TextView date = (TextView) BaseUtils.getViewByHolder(convertView, R.id.date);

      N3AASearchPlaybill.Response.Item item = getItem(position);

      name.setText(item.text);
      desc.setText(item.video_name);

      String dateText = "--/--";//MM月dd日 HH:mm
      try {
        // day and begin are joined with a space to match "yyyyMMdd HHmmss". For example, begin
        // "083000" shows as 08:30 after the month and day. On a parse failure the "--/--"
        // placeholder stays.
        Date dd = new SimpleDateFormat("yyyyMMdd HHmmss").parse(item.day + " " + item.begin);
        dateText = new SimpleDateFormat("MM月dd日 HH:mm").format(dd);
      } catch (ParseException e) {
      }
      date.setText(dateText);

      return convertView;
    }
  }
}
