/*
 * Lets items expose a quantity that can be read and changed.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.sorter;

public interface HasQuantity {
    int getQuantity();

    void setQuantity(int quantity);
}
