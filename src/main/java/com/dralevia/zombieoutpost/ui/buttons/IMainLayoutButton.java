/*
 * Contract for main-layout buttons that belong to a DynamicTableList and carry an integer weight.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.zombieoutpost.ui.DynamicTableList;

public interface IMainLayoutButton {
    DynamicTableList getList();

    int getWeight();

    void setList(DynamicTableList dynamicTableList);

    void setWeight(int weight);
}
