/*
 * Mutable query holder; Lombok generates the getters and setters for all four fields: limit,
 * offset, joinable and name.
 */
package com.dralevia.zombieoutpost.clans;

import lombok.Getter;
import lombok.Setter;

/**
 * Filters and paging of the clan list request. reset brings back the first page of all clans.
 */
@Getter
@Setter
public class ClanListQuery {

    public static final int DEFAULT_LIMIT = 20;

    private int limit = DEFAULT_LIMIT;
    private int offset;
    private boolean joinable;
    private String name;

    /**
     * Restores the values a new instance starts with: limit 20, offset 0, joinable false and name
     * null.
     */
    public void reset() {
        limit = DEFAULT_LIMIT;
        offset = 0;
        joinable = false;
        name = null;
    }
}
