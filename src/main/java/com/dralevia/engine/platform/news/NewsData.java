/*
 * JSON shape of the news reply: a total and the item list.
 */
package com.dralevia.engine.platform.news;

import com.badlogic.gdx.utils.Array;

import lombok.Data;

@Data
public class NewsData {
  private int total;
  private Array<NewsItemData> newsList;
}
