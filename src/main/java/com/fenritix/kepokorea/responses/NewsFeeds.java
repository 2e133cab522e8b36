/*
 * Holds one news-feed response: its paging state as a Page and its list of News items, exposed
 * through plain getters and setters.
 */
package com.fenritix.kepokorea.responses;

import java.util.ArrayList;

public class NewsFeeds {
    private Page Page;
    private ArrayList<News> News;

    public Page getPage() {
        return Page;
    }

    public void setPage(Page page) {
        Page = page;
    }

    public ArrayList<News> getNews() {
        return News;
    }

    public void setNews(ArrayList<News> news) {
        News = news;
    }
}
