/*
 * Event that hands a libGDX Array of NewsItemData to listeners; getNews returns the same array
 * reference that was set, not a copy.
 */
package com.dralevia.engine.events.news;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.platform.news.NewsItemData;

public class NewsLoadedEvent extends Event {

    private Array<NewsItemData> news;

    public Array<NewsItemData> getNews() {
        return news;
    }

    public void setNews(Array<NewsItemData> news) {
        this.news = news;
    }
}
