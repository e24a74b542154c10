/*
 * Empty onSuccess and onError, so a CommandHandler subclass overrides only the outcome it needs.
 */
package com.dralevia.engine.chat;

import com.dralevia.engine.chat.protobuf.ChatProtocol;

public abstract class CommandHandlerAdapter extends CommandHandler {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(ChatProtocol.Error error) {

    }
}
