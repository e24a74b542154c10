/*
 * Contract for carrying out one kind of parsed offer action, typed by its data class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions;

public interface IOfferActionHandler<T extends IOfferActionData> {

    void execute(T data);
}
