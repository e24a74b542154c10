/*
 * Fetches news thumbnail textures through TextureDownloadUtils, keeping downloaded file handles
 * and loaded textures in two maps owned by this instance. It also tracks in memory whether the
 * news dialog was shown this session. dispose releases every cached texture and empties both maps.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.TextureDownloadUtils;

public class NewsManager implements EventListener, Disposable {
    private static final String NEWS_THUMBNAIL_LOCAL_PATH = "downloadedTextures/news";
    /**
     * Held only in memory, so it starts false for each new instance.
     */
    private boolean newsDialogShownInSession = false;
    private ObjectMap<String, TextureDownloadUtils.FileHandleWithTimestamp> newsThumbnails = new ObjectMap<>();
    private ObjectMap<String, Texture> newsTextureCache = new ObjectMap<>();

    public NewsManager() {
        API.get(EventModule.class).registerEventListener(this);
    }


    public boolean isNewsDialogShownInSession() {
        return newsDialogShownInSession;
    }

    public void setNewsDialogShownInSession(boolean newsDialogShownInSession) {
        this.newsDialogShownInSession = newsDialogShownInSession;
    }

    @Override
    public void dispose() {
        // Textures are disposed before the maps are cleared, because clearing first would drop the
        // references and leave the textures' GPU memory unreleased.
        for (ObjectMap.Entry<String, Texture> entry : newsTextureCache) {
            if(entry.value != null){
                entry.value.dispose();
            }
        }
        newsThumbnails.clear();
        newsTextureCache.clear();
    }

    public void getNewsThumbnailTexture(String newsId, String url, TextureDownloadUtils.TextureReadyListener textureReadyListener) {
        // Passes both maps so TextureDownloadUtils can record file handles and textures under the
        // news id, with files stored under NEWS_THUMBNAIL_LOCAL_PATH; the listener receives the
        // result.
        TextureDownloadUtils.getTextureForID(newsId, url, NEWS_THUMBNAIL_LOCAL_PATH, newsThumbnails, newsTextureCache, textureReadyListener);
    }
}
