/*
 * Common base type for chat message models, adding nothing beyond AMessageDataModel.
 */
package com.dralevia.zombieoutpost.communication.chat;

import com.dralevia.zombieoutpost.communication.AMessageDataModel;

public abstract class ChatMessageDataModel extends AMessageDataModel {
    public ChatMessageDataModel() {
    }
}
