/*
 * Declares a class with no fields, methods or behaviour.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements;

public class OfferPlacementFactory {
}
