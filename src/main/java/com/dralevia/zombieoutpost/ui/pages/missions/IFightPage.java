package com.dralevia.zombieoutpost.ui.pages.missions;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface IFightPage {
    // Marker interface for fight pages.
}
