/*
 * Lets a container take data of type T or be reset to empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.interfaces;

public interface IDataContainer<T> {
    void setData(T data);

    void setEmpty();
}
