/*
 * A request model that carries a single int limit, set through setLimit.
 */
package com.dralevia.zombieoutpost.data.arena.request;

public class ArenaDataRequestModel {
    private int limit;

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
