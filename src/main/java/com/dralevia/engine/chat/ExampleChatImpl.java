package com.dralevia.engine.chat;

import com.badlogic.gdx.utils.Array;

import java.util.Scanner;

/**
 * Console demo that connects to localhost:3001, joins "test-room" after authentication and sends
 * each typed line to that room.
 */
public class ExampleChatImpl {



    ChatClient chatClient = new ChatClient();

    public static void main(String[] args) {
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
