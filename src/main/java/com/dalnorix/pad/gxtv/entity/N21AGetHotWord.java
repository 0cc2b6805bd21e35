/*
 * Asks the endpoint registered under "n21_a" for hot words, with nns_func "hot_word_list". The
 * response holds a total count and a list of words, each with its pinyin and its own count. The
 * tag becomes "N21AGetHotWord/hot_word_list".
 */
package com.dalnorix.pad.gxtv.entity;

import com.dalnorix.pad.gxtv.module.BaseParamsProvider;
import com.dalnorix.pad.gxtv.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N21AGetHotWord extends APIParams<N21AGetHotWord.Response> {

    @SuppressWarnings("all")
    public static class Response implements Serializable {
        @SuppressWarnings("all")
        public static class Item {
            public String name;
            public String pinyin;
            public int count;
        }

        public int count;
        public ArrayList<Item> hot_word_list;
    }

    @SuppressWarnings("all")
    private String nns_func = "hot_word_list";
    @SuppressWarnings("all")
    private int nns_page_index = 0;
    /**
     * Index 0 and size 8 are fixed. No constructor or setter in the shown code changes them.
     */
    @SuppressWarnings("all")
    private int nns_page_size = 8;

    public N21AGetHotWord() {
        super(BaseParamsProvider.getInstance().getUrl("n21_a"));
        setTag(N21AGetHotWord.class.getSimpleName() + "/" + nns_func);
    }
}
