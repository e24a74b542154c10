/*
 * Fetches news items and news settings over HTTP from a base URL, parses the JSON replies with
 * libGDX Json, and passes the results on as events. fetchNews sends two separate requests, so
 * setNewsUrl must run first: both addresses are built by appending paths to newsUrl. Network
 * callbacks hand their results back through Gdx.app.postRunnable, so events are fired on the
 * render thread. Every news failure path (an exception, a null parse, a network error, a cancel)
 * fires a load-failed event. Settings failures are only printed.
 */
package com.dralevia.engine.platform.news;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.news.NewsConfigLoadedEvent;
import com.dralevia.engine.events.news.NewsLoadFailedEvent;
import com.dralevia.engine.events.news.NewsLoadedEvent;
import com.dralevia.engine.logic.data.UserPreferences;

public class NewsController implements EventListener {
  private String newsUrl;

  public NewsController() {
    // Registers this instance as a listener with the event module as soon as it is built.
    API.get(EventModule.class).registerEventListener(this);
  }

  /**
   * Both requests are sent without waiting on each other, so their replies may arrive in either
   * order.
   */
  public void fetchNews() {
    fetchNewsData();
    fetchNewsConfigData();
  }

  public void setNewsUrl(String newsUrl) {
    this.newsUrl = newsUrl;
  }

  private void fetchNewsConfigData() {

    Net.HttpRequest httpRequest = new Net.HttpRequest();
    httpRequest.setMethod("GET");


    // For a base of "/news" this requests "/news/config".
    httpRequest.setUrl(newsUrl + "/config");

    // libGDX runs these callbacks off the render thread, which is why the success path goes
    // through postRunnable.
    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {


      @Override
      public void handleHttpResponse(Net.HttpResponse httpResponse) {
        String result = httpResponse.getResultAsString();

        try {
          Json json = new Json();
          json.setIgnoreUnknownFields(true);
          NewsConfigData newsConfigData = json.fromJson(NewsConfigData.class, result);

          // The event is obtained and fired inside the runnable, so the event module is only
          // touched on the render thread.
          Gdx.app.postRunnable(() -> {
            NewsConfigLoadedEvent event = API.get(EventModule.class).obtainFreeEvent(NewsConfigLoadedEvent.class);
            event.setConfigData(newsConfigData);
            API.get(EventModule.class).fireEvent(event);
          });
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      @Override
      public void failed(Throwable t) {
        t.printStackTrace();
      }

      @Override
      public void cancelled() {
        System.out.println("Canceled");
      }
    });
  }

  private void fetchNewsData() {
    Net.HttpRequest httpRequest = new Net.HttpRequest();
    httpRequest.setMethod("GET");

    // The user's selected language picks the endpoint. For example, lang "en" gives newsUrl +
    // "/client/en".
    String lang = API.get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage().getLang();

    httpRequest.setUrl(newsUrl + "/client/" + lang);

    Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {


      @Override
      public void handleHttpResponse(Net.HttpResponse httpResponse) {
        String result = httpResponse.getResultAsString();

        try {
          Json json = new Json();
          json.setIgnoreUnknownFields(true);
          NewsData newsData = json.fromJson(NewsData.class, result);
          // A null parse result counts as a failure, and the return skips the success event.
          if (newsData == null) {
            postFailedLoadingEvent();
            return;
          }

          Gdx.app.postRunnable(() -> {
            NewsLoadedEvent event = API.get(EventModule.class).obtainFreeEvent(NewsLoadedEvent.class);
            event.setNews(newsData.getNewsList());
            API.get(EventModule.class).fireEvent(event);
          });
        } catch (Exception e) {
          e.printStackTrace();

          postFailedLoadingEvent();
        }

      }

      @Override
      public void failed(Throwable t) {
        t.printStackTrace();

        postFailedLoadingEvent();
      }

      @Override
      public void cancelled() {
        // A cancel is reported the same way as a failure.
        postFailedLoadingEvent();
      }
    });
  }

  /**
   * Shared by every news failure path. quickFire sends a NewsLoadFailedEvent from the render
   * thread.
   */
  private void postFailedLoadingEvent() {
    Gdx.app.postRunnable(() -> {
      API.get(EventModule.class).quickFire(NewsLoadFailedEvent.class);
    });
  }
}
