package com.dralevia.engine.chat;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.github.czyzby.websocket.CommonWebSockets;

import java.util.Scanner;

/**
 * Console demo that connects to localhost:3001, joins "test-room" after authentication and sends
 * each typed line to that room.
 */
public class ExampleChatImpl {



    ChatClient chatClient = new ChatClient();

    public static void main(String[] args) {
        // what the launcher sets up and the chat client needs: the engine's settings, gdx-websocket's
        // factory, libGDX's app (the client's timers and posted work; headless on a console) and
        // the event module
        EngineInit.init();
        CommonWebSockets.initiate();
        new HeadlessApplication(new ApplicationAdapter() {});
        API.Instance().register(new EventModule());
        ExampleChatImpl exampleChat = new ExampleChatImpl();
        exampleChat.startConsole();
    }

    private void startConsole() {
        connect();

        Scanner scanner = new Scanner(System.in);

        // nextLine blocks, so stdin is read on its own thread while the main thread loops in 200
        // ms sleeps and never returns.
        new Thread(() -> {
           while (true) {
               String message = scanner.nextLine();
               sendMessage(message);
           }
        }).start();

        while (true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(String message) {
        chatClient.sendMessage("test-room", message);
    }

    private void connect() {

        // The listener is added before initializeAndConnect, so it is registered when the first
        // events arrive.
        chatClient.addListener(new ChatEventAdapter() {
            @Override
            public void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> msg) {

                for (ChatClient.MessageData messageData : msg) {
                    // Messages without a sender are skipped before customDataBlob is read from the
                    // sender.
                    if(messageData.getSender() == null) {
                        continue;
                    }
                    String customData = messageData.getSender().customDataBlob;
                    String content = messageData.content;
                }

            }

            @Override
            public void onAuthenticationComplete() {
                // The room is joined only after authentication completes.
                chatClient.joinRoom("test-room");
            }

            @Override
            public void onRoomJoined(String roomId) {
                chatClient.sendMessage("test-room", "s$$HIT");
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onMessageDeleted(String messageId) {

            }
        });

        chatClient.setSelfData("some-custom-json-shit");
        chatClient.initializeAndConnect("localhost", 3001, null);
    }

}
