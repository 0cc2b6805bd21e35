/*
 * Shows the logged-in user's collected channels in a grid grouped into first-letter sections, with
 * a side letter bar for jumping between sections. syncCollectPage reads the entries from
 * CollectManager, converts them with convertFrom and hands them to Adapter.addAll. addAll gives
 * each item a section, sorts the items and builds positionIndex. notifyDataSetChanged then
 * rebuilds the side bar and enables or disables the edit and delete-all buttons. The side bar,
 * item clicks and both kinds of removal all rely on mItems and positionIndex, which are rebuilt
 * together. One shared instance serves the view until destroy() clears it.
 */
package com.dalnorix.pad.gxtv.usercontroller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dalnorix.pad.gxtv.R;
import com.dalnorix.pad.gxtv.activity.Live2Activity;
import com.dalnorix.pad.gxtv.entity.N3AAGetVideoList;
import com.dalnorix.pad.gxtv.entity.N3AARemoveVideo;
import com.dalnorix.pad.gxtv.entity.N3ADGetMediaList;
import com.dalnorix.pad.gxtv.module.AccountManager;
import com.dalnorix.pad.gxtv.module.CollectManager;
import com.dalnorix.pad.gxtv.request.OnGeneralRequestAdapter;
import com.dalnorix.pad.gxtv.utils.Trans2PinYin;
import com.dalnorix.pad.gxtv.view.AlterDialog;
import com.dalnorix.pad.gxtv.view.page.AccountPage;
import com.dalnorix.pad.gxtv.view.stickygrid.SideBar;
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

public class CollectController {
    /**
     * Shared instance made by getInstance. It keeps the first AccountPage and view it was given
     * until destroy() sets it back to null.
     */
    private static CollectController collectController = null;
    private View view = null;
    private AccountPage accountPage = null;

    private GridView grid = null;
    private SideBar side = null;
    /**
     * Built once in initView and reused on every sync; its lists are refilled, not replaced.
     */
    private Adapter adapter = null;

    private CollectController(AccountPage accountPage, View view) {
        this.accountPage = accountPage;
        this.view = view;
        initView();
    }

    public static void destroy() {
        collectController = null;
    }

    public static CollectController getInstance(AccountPage accountPage, View view) {
        if (collectController == null) {
            collectController = new CollectController(accountPage, view);
        }
        return collectController;
    }

    /**
     * Every listener is wired before the first syncCollectPage call, which needs adapter and grid
     * to be set.
     */
    private void initView() {
        adapter = new Adapter(accountPage.getContext());
        grid = (GridView) view.findViewById(R.id.list);
        side = (SideBar) view.findViewById(R.id.side);
        grid.setAdapter(adapter);
        side.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. It is compared with item
                // sections, which are 'A'–'Z' or '#'.
                char c = s.charAt(0);
                int position = adapter.getSessionPosition(c);
                int index = adapter.getSessionIndexInAll(c);
                // Both lookups return -1 when no item has that section, and the grid then stays
                // where it is.
                if (position != -1 && index != -1) {
                    // The target is the section's first item position plus three for each earlier
                    // section. With sections (A,0) and (B,2), touching B gives 1 * 3 + 2 = 5.
                    GridView list = (GridView) view.findViewById(R.id.list);
                    // 每行显示3个
                    list.setSelection(index * 3 + position);
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                N3ADGetMediaList.Response.Item item = adapter.getItem(position);
                // ui_style 0 opens Live2Activity with false and 2 opens it with true; any other
                // value does nothing. convertFrom leaves 0 when the mode can't be parsed.
                if (item.ui_style == 0) {
                    Live2Activity.forward(accountPage.getContext(), item.video_id, false);
                } else if (item.ui_style == 2) {
                    Live2Activity.forward(accountPage.getContext(), item.video_id, true);
                }
            }
        });
        view.findViewById(R.id.txt_collect_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is given the page's context, which must be an Activity for this cast.
                LoginPopupWindow login = new LoginPopupWindow();
                login.showLoginInAccount((Activity) accountPage.getContext());
            }
        });
        view.findViewById(R.id.btn_collect_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping edit mode rebinds every cell through notifyDataSetChanged, which shows
                // or hides each delete button. The label then switches to match the new mode.
                adapter.setEditMode(!adapter.isEditMode());
                ((TextView) v).setText(adapter.isEditMode() ? R.string.txt_collect_edit_complete : R.string.txt_collect_edit);
            }
        });
        view.findViewById(R.id.user_record_title_del_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterDialog dialog = new AlterDialog(accountPage.getContext(), R.style.dialog);
                dialog.setCancelable(false);
                // Cancel has an empty handler; only the positive button removes anything.
                dialog.setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes every collected channel the adapter holds at the moment of the
                        // click.
                        adapter.deleteAll();
                    }
                });
                dialog.setMessage("确定要删除全部收藏频道吗");
                dialog.show();
            }
        });

        // First fill, so the page shows the right logged-in or logged-out state as soon as it is
        // built.
        syncCollectPage();
    }

    /**
     * 同步收藏页面
     */
    public void syncCollectPage() {
        // Does nothing when view is null. When logged in, the adapter is emptied and refilled from
        // CollectManager, and the empty hint replaces the edit button if no item is left. When
        // logged out, the list, hint and edit button are hidden and only the login button shows.
        if (view != null) {
            View collectLoginBtn = view.findViewById(R.id.btn_collect_login);
            View collectList = view.findViewById(R.id.frame_list_side);
            View collectEditBtn = view.findViewById(R.id.btn_collect_edit);
            View clooectPoint = view.findViewById(R.id.linear_clooect_point);
            if (AccountManager.getInstance().isUserLogined()) {
                // addAll returns without clearing when given an empty list, so this removeAll is
                // what empties the grid when the collection is empty.
                adapter.removeAll();
                ArrayList<N3AAGetVideoList.Response.Item> collects = CollectManager.getInstance().getAll();
                ArrayList<N3ADGetMediaList.Response.Item> items = new ArrayList<N3ADGetMediaList.Response.Item>(collects.size());
                for (N3AAGetVideoList.Response.Item collect : collects) {
                    N3ADGetMediaList.Response.Item item = convertFrom(collect);
                    items.add(item);
                }
                adapter.addAll(items);
                // Rebuilds the side bar and sets the enabled state of the edit and delete-all
                // buttons from the new item count.
                adapter.notifyDataSetChanged();
                collectList.setVisibility(View.VISIBLE);
                if(adapter.getCount() == 0) {
                	clooectPoint.setVisibility(View.VISIBLE);
                	collectEditBtn.setVisibility(View.GONE);
                } else {
                	clooectPoint.setVisibility(View.GONE);
                	collectEditBtn.setVisibility(View.VISIBLE);
                }
                collectLoginBtn.setVisibility(View.GONE);
            } else {
                collectList.setVisibility(View.GONE);
                collectEditBtn.setVisibility(View.GONE);
                clooectPoint.setVisibility(View.GONE);
                collectLoginBtn.setVisibility(View.VISIBLE);
            }
            // Reattached in both branches so the grid rebinds from the adapter.
            grid.setAdapter(adapter);
        }
    }

    /**
     * Copies a collection entry into the item type the adapter shows. ui_style stays 0 when
     * channel_mode_value is null or not an integer, because Integer.parseInt throws and the
     * exception is swallowed; "2" gives 2.
     */
    private N3ADGetMediaList.Response.Item convertFrom(N3AAGetVideoList.Response.Item collect) {
        N3ADGetMediaList.Response.Item item = new N3ADGetMediaList.Response.Item();
        item.ui_style = 0;
        try {
            item.ui_style = Integer.parseInt(collect.channel_mode_value);
        } catch (Exception e) {
        }
        item.id = collect.id;
        item.video_id = collect.video_id;
        item.name = collect.video_name;
        item.img_h = collect.video_img_h;
        item.img_s = collect.video_img_s;
        item.img_v = collect.video_img_v;
        return item;
    }

    /**
     * Holds the sorted items and the section index for the sticky grid. mItems is kept in section
     * order so that equal header ids sit next to each other. positionIndex pairs each section
     * letter with the position of its first item.
     */
    public class Adapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        /**
         * Orders by section character, with '#' after every letter. Letters compare by char code,
         * so 'A' comes before 'Z'. Collections.sort is stable, so items within one section keep
         * their input order.
         */
        private class PinyinComparator implements Comparator<N3ADGetMediaList.Response.Item> {

            @Override
            public int compare(N3ADGetMediaList.Response.Item o1, N3ADGetMediaList.Response.Item o2) {
                if (o1.session == '#') {
                    return o2.session == '#' ? 0 : 1;
                }
                if (o2.session == '#') {
                    return -1;
                }
                if (o1.session < o2.session) {
                    return -1;
                }
                if (o1.session > o2.session) {
                    return 1;
                }
                return 0;
            }
        }

        private List<N3ADGetMediaList.Response.Item> mItems;
        private LayoutInflater inflater;
        /**
         * One (letter, first position) pair per section, in sorted order; the list index of a pair
         * is the section's ordinal.
         */
        private List<Pair<Character, Integer>> positionIndex;

        public Adapter(Context context) {
            inflater = LayoutInflater.from(context);
            mItems = new ArrayList<N3ADGetMediaList.Response.Item>(0);
            positionIndex = new ArrayList<Pair<Character, Integer>>(0);
        }

        @Override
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
         * Does nothing for a null or empty list. Otherwise it clears both lists and writes a
         * section into each given item. It then sorts the given list in place and copies it into
         * mItems, recording the first position of each section.
         */
        public void addAll(List<N3ADGetMediaList.Response.Item> items) {
            if (items != null && items.size() > 0) {
                removeAll();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    N3ADGetMediaList.Response.Item item = items.get(i);
                    String name = item.name;
                    // Items without a name go to the '#' section.
                    if (TextUtils.isEmpty(name) || name.length() < 1) {
                        item.session = '#';
                        continue;
                    }
                    // The section is the first letter of the pinyin of the name's first character,
                    // upper-cased. An empty result or anything outside A–Z becomes '#'. For
                    // example, a result of "zhong" gives 'Z', and a result starting with a digit
                    // gives '#'.
                    String py = Trans2PinYin.doTransform(name.substring(0, 1));
                    item.session = TextUtils.isEmpty(py) ? '#' : py.toUpperCase().charAt(0);
                    item.session = "abcdefghijklmnopqrstuvwxyz".toUpperCase().contains("" + item.session) ? item.session : '#';
                }
                // Sorting must come before the section scan below, which opens a new section only
                // when the letter changes.
                Collections.sort(items, new PinyinComparator());

                // previousSession starts at 0, which never equals a session ('A'–'Z' or '#'), so the first
                // item always opens a section. For example, sessions A, A, B give pairs (A,0) and
                // (B,2).
                char previousSession = 0;
                for (int i = 0; i < size; i++) {
                    N3ADGetMediaList.Response.Item item = items.get(i);
                    if (previousSession != item.session) {
                        positionIndex.add(new Pair<Character, Integer>(item.session, i));
                    }
                    previousSession = item.session;
                    mItems.add(item);
                }

                // LinkedHashSet keeps each letter once, in section order, for the side bar.
                Set<String> letters = new LinkedHashSet<String>(positionIndex.size());
                for (Pair<Character, Integer> pair : positionIndex) {
                    letters.add("" + pair.first);
                }
                SideBar side = (SideBar) view.findViewById(R.id.side);
                side.resetSideBarContent(letters.toArray(new String[letters.size()]));
            }
        }

        /**
         * Besides rebinding the grid, this rebuilds the side bar from positionIndex and enables
         * the delete-all and edit buttons only when there are items. Data changes therefore need
         * to be followed by a call here.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            Set<String> letters = new LinkedHashSet<String>(positionIndex.size());
            for (Pair<Character, Integer> pair : positionIndex) {
                letters.add("" + pair.first);
            }
            SideBar side = (SideBar) view.findViewById(R.id.side);
            side.resetSideBarContent(letters.toArray(new String[letters.size()]));
            // postInvalidate schedules a redraw of the side bar with its new letters.
            side.postInvalidate();

            if(mItems == null || mItems.size() == 0) {
            	view.findViewById(R.id.user_record_title_del_all).setEnabled(false);
            	view.findViewById(R.id.btn_collect_edit).setEnabled(false);
            } else {
            	view.findViewById(R.id.user_record_title_del_all).setEnabled(true);
            	view.findViewById(R.id.btn_collect_edit).setEnabled(true);
            }
        }

        /**
         * Both lists are cleared together because the positions in positionIndex point into
         * mItems.
         */
        public void removeAll() {
            positionIndex.clear();
            mItems.clear();
        }

        /**
         * Sends one remove request with the ids of all shown items under a progress dialog;
         * duplicate ids collapse in the set. On success CollectManager.sync runs before the dialog
         * closes; mItems itself is not changed here. On error the dialog closes and an error toast
         * shows.
         */
        public void deleteAll() {
            final SweetDialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_cancel_collected);
            progressDialog.show();
            Set<String> collectIdSet = new HashSet<String>();
        	for(N3ADGetMediaList.Response.Item item : mItems) {
        		collectIdSet.add(item.id);
        	}
        	CollectManager.getInstance().remove(collectIdSet, new OnGeneralRequestAdapter<N3AARemoveVideo.Response>() {
                @Override
                public void onSuccess(N3AARemoveVideo.Response response) {
                    CollectManager.getInstance().sync();
                    progressDialog.dismiss();
                    Toast.makeText(accountPage.getContext(), R.string.tips_cancel_collected_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(accountPage.getContext(), R.string.tips_cancel_collected_err, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Linear search for the position of a section's first item, or -1 if the letter has no
         * section.
         */
        public int getSessionPosition(char session) {
            int size = positionIndex.size();
            for (int i = 0; i < size; i++) {
                Pair<Character, Integer> pair = positionIndex.get(i);
                if (pair.first == session) {
                    return pair.second;
                }
            }
            return -1;
        }

        /**
         * Returns the section's ordinal in positionIndex, or -1 if absent. For sections A, B and
         * '#', the ordinal of '#' is 2.
         */
        public int getSessionIndexInAll(char session) {
            int size = positionIndex.size();
            for (int i = 0; i < size; i++) {
                Pair<Character, Integer> pair = positionIndex.get(i);
                if (pair.first == session) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public long getHeaderId(int position) {
            // The section character is the header id, so neighbouring items with the same letter
            // share one header.
            return (long) getItem(position).session;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The inflated layout's root must be a TextView, since it is cast and given the
            // letter.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_live_channel_session, parent, false);
            }
            String session = "" + getItem(position).session;
            ((TextView) convertView).setText(session);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_live_channel, null);
            }

            final N3ADGetMediaList.Response.Item item = getItem(position);
            NetworkImageView image = (NetworkImageView) BaseUtils.getViewByHolder(convertView, R.id.image);
            // img_h must not be null here, since equals is called on it. An empty address is
            // replaced on the item itself with the bare scheme string before loading.
            if (item.img_h.equals("")) {
                item.img_h = "http://";
            }
            BitmapLoader.getInstance().setImageFromNetwork(image, item.img_h, R.mipmap.bg_item_live, R.mipmap.bg_item_live);

            View deleteBtn = BaseUtils.getViewByHolder(convertView, R.id.btn_delete);
            // Cells are recycled, so visibility is set on every bind. A recycled button may keep
            // an older listener, but it is hidden outside edit mode.
            deleteBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            if (isEditMode) {
                // The id is captured at bind time, so the click removes the entry this cell
                // showed.
                final String collectId = item.id;
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final SweetDialog progressDialog = SimpleProgressDialog.create(accountPage.getContext(), R.string.tips_cancel_collected);
                        progressDialog.show();
                        // Removes just this entry, with the same request, dialog and toasts as
                        // deleteAll.
                        Set<String> collectIdSet = new HashSet<String>(1);
                        collectIdSet.add(collectId);
                        CollectManager.getInstance().remove(collectIdSet, new OnGeneralRequestAdapter<N3AARemoveVideo.Response>() {
                            @Override
                            public void onSuccess(N3AARemoveVideo.Response response) {
                                CollectManager.getInstance().sync();
                                progressDialog.dismiss();
                                Toast.makeText(accountPage.getContext(), R.string.tips_cancel_collected_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(accountPage.getContext(), R.string.tips_cancel_collected_err, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
            return convertView;
        }

        /**
         * Read by getView on every bind. Change it only through setEditMode, which triggers the
         * rebind.
         */
        private boolean isEditMode = false;

        public void setEditMode(boolean editMode) {
            isEditMode = editMode;
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return isEditMode;
        }
    }
}
