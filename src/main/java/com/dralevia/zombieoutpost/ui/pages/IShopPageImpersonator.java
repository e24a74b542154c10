/*
 * Lets a page handle shop-style scroll requests by id or relevance.
 */
package com.dralevia.zombieoutpost.ui.pages;

public interface IShopPageImpersonator {
    void scrollTo(String id);
    void scrollToRelevant();
}
