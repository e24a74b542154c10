/*
 * Holds a remote configuration response as a message and an array of entries, with the array
 * starting empty rather than null; load does nothing with the JSON it is given.
 */
package com.dralevia.engine.remoteconfig;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class RemoteConfigResponseModel extends ADataModel {

    private String message;
    private Array<RemoteConfigModel> data = new Array<>();

    public String getMessage () {
        return message;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public Array<RemoteConfigModel> getData () {
        return data;
    }

    public void setData (Array<RemoteConfigModel> data) {
        this.data = data;
    }

    @Override
    public void load (JsonValue jsonData) {

    }



}
