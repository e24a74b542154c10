/*
 * Holds news display settings; Lombok @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package com.dralevia.engine.platform.news;

import com.badlogic.gdx.utils.Array;
import lombok.Data;

@Data
public class NewsConfigData {
    private int maxNews;
    private int pageItemCount;

    private Array<String> cardColors;

    private String appId;

    private Array<String> socialMediaLinks;
}
