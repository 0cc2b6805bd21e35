/*
 * Parses the EPG response with Gson, then rebuilds each group's pages into typed objects. In the
 * JSON, a group's page, and a page's item, may be a single object or an array. Gson stores such an
 * untyped value as a LinkedTreeMap or an ArrayList. onParseEnd replaces every group's page with a
 * list of MetaData.Page objects, each holding a list of MetaData.Item objects. Every Item field is
 * copied across as a string, except started_time_len, which is an int.
 */
package com.dalnorix.pad.gxtv.request;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.dalnorix.pad.gxtv.entity.MetaData;
import com.dalnorix.pad.gxtv.entity.N3A3EPG;

import java.util.ArrayList;

import org.obdezo.agility.util.BaseUtils;

public abstract class OnEPGRequestAdapter extends OnGeneralRequestAdapter<N3A3EPG.Response> {
    @Override
    public N3A3EPG.Response onParse(String response) throws Exception {
        return new Gson().fromJson(response, N3A3EPG.Response.class);
    }

    @Override
    public N3A3EPG.Response onParseEnd(N3A3EPG.Response epg) {
        // Requires metadata, data and group all to be present in the parsed response.
        for (int i = 0; i < epg.metadata.data.group.size(); i++) {
            Object objPage = epg.metadata.data.group.get(i).page;
            ArrayList<MetaData.Page> pageList = new ArrayList<MetaData.Page>();
            // Gson turns a JSON array into an ArrayList, and any other value is cast below as a
            // single object. Either way the result is a list, so a single page becomes a list of
            // one.
            if (objPage instanceof ArrayList) {
                ArrayList<LinkedTreeMap> mapPages = (ArrayList<LinkedTreeMap>) objPage;
                for (LinkedTreeMap mapPage : mapPages) {
                    pageList.add(createPage(mapPage));
                }
            } else {
                LinkedTreeMap mapPage = (LinkedTreeMap) objPage;
                pageList.add(createPage(mapPage));
            }
            // Overwrites the untyped value in place, so after this loop every group's page holds
            // an ArrayList of MetaData.Page.
            epg.metadata.data.group.get(i).page = pageList;
        }
        return epg;
    }

    private MetaData.Page createPage(LinkedTreeMap mapPage) {
        MetaData.Page page = new MetaData.Page();
        // Concatenation gives the text "null" for a missing key, and a number comes through as
        // Gson's double, so 2 becomes "2.0".
        page.page = "" + mapPage.get("page");
        page.item = new ArrayList<MetaData.Item>();
        Object objItem = mapPage.get("item");
        if (objItem instanceof ArrayList) {
            ArrayList<LinkedTreeMap> mapItems = (ArrayList<LinkedTreeMap>) mapPage.get("item");
            for (LinkedTreeMap mapItem : mapItems) {
                // Null entries in an item array are skipped rather than added as items.
                if (mapItem != null) {
                    page.item.add(createItem(mapItem));
                }
            }
        } else if (objItem != null) {
            LinkedTreeMap mapItem = (LinkedTreeMap) objItem;
            page.item.add(createItem(mapItem));
        }
        return page;
    }

    private MetaData.Item createItem(LinkedTreeMap mapItem) {
        MetaData.Item item = new MetaData.Item();
        // String.valueOf stores a missing key as the text "null" rather than as null, so callers
        // must test for that text.
        item.name = String.valueOf(mapItem.get("name"));
        item.action = String.valueOf(mapItem.get("action"));
        item.default_img = String.valueOf(mapItem.get("default_img"));
        item.selected_img = String.valueOf(mapItem.get("selected_img"));
        item.focus_img = String.valueOf(mapItem.get("focus_img"));

        item.asset_id = String.valueOf(mapItem.get("asset_id"));
        item.category_id = String.valueOf(mapItem.get("category_id"));
        item.video_id = String.valueOf(mapItem.get("video_id"));
        item.video_type = String.valueOf(mapItem.get("video_type"));
        item.video_index = String.valueOf(mapItem.get("video_index"));

        item.nns_day = String.valueOf(mapItem.get("nns_day"));
        item.ext_playbill_weeks = String.valueOf(mapItem.get("ext_playbill_weeks"));
        item.playbill_search_type = String.valueOf(mapItem.get("playbill_search_type"));
        item.playbill_name = String.valueOf(mapItem.get("playbill_name"));
        item.data_name = String.valueOf(mapItem.get("data_name"));
        item.ad_pos_id = String.valueOf(mapItem.get("ad_pos_id"));

        item.search_key = String.valueOf(mapItem.get("search_key"));
        item.special_id = String.valueOf(mapItem.get("special_id"));

        item.begin_time = String.valueOf(mapItem.get("begin_time"));
        item.time_len = String.valueOf(mapItem.get("time_len"));

        item.url = String.valueOf(mapItem.get("url"));
        item.app_pkg = String.valueOf(mapItem.get("app_pkg"));
        item.app_action = String.valueOf(mapItem.get("app_action"));
        item.data = String.valueOf(mapItem.get("data"));
        item.cp_id = String.valueOf(mapItem.get("cp_id"));
        item.cp_name = String.valueOf(mapItem.get("cp_name"));
        item.order = String.valueOf(mapItem.get("order"));

        item.nns_playbill_type = String.valueOf(mapItem.get("nns_playbill_type"));
        item.nns_day_begin = String.valueOf(mapItem.get("nns_day_begin"));
        item.nns_day_end = String.valueOf(mapItem.get("nns_day_end"));
        item.nns_time_zone = String.valueOf(mapItem.get("nns_time_zone"));

        // Passes 0 to BaseUtils.string2Int as the fallback value for this field.
        item.started_time_len = BaseUtils.string2Int(String.valueOf(mapItem.get("started_time_len")), 0);
        return item;
    }
}
