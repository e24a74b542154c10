/*
 * Event holding a NewsConfigData; the code that fires it sets the data first, and listeners read
 * it with getConfigData.
 */
package com.dralevia.engine.events.news;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.platform.news.NewsConfigData;

public class NewsConfigLoadedEvent extends Event {

    private NewsConfigData configData;

    public NewsConfigData getConfigData() {
        return configData;
    }

    public void setConfigData(NewsConfigData configData) {
        this.configData = configData;
    }
}
