/*
 * Runs a chat client from a console against a local server. main builds the engine pieces the
 * client needs, a stub platform and a headless libGDX app. connect then registers a listener and
 * starts the connection: once authentication completes the listener joins "test-room", and once
 * joined it sends one fixed message there. startConsole reads stdin on its own thread and sends
 * each line to the same room, while the main thread idles forever.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.screens.Splash;
import com.github.czyzby.websocket.CommonWebSockets;

import java.lang.reflect.Proxy;
import java.util.Scanner;

public class ExampleChatImpl {



    /**
     * Shared by connect, the listener callbacks and the stdin thread. It is created when main
     * constructs ExampleChatImpl, which happens after all the setup in main.
     */
    ChatClient chatClient = new ChatClient();

    public static void main(String[] args) {
        // what the launcher and the game set up and the chat client needs: the engine's settings,
        // gdx-websocket's factory, the event module, the platform (its remote config, where a
        // console has no heartbeat interval) and libGDX's app (the client's timers and posted work;
        // headless on a console) running a game whose auth state machine holds the session sent
        EngineInit.init();
        CommonWebSockets.initiate();
        API.Instance().register(new EventModule());
        API.Instance().register(PlatformUtils.class, new PlatformUtils<Object>() {
            @Override
            protected void createInstances () {
                // A dynamic proxy stands in for IFirebase: methods returning double give 0 and
                // every other method gives null, so this stub only suits methods that return
                // double or an object type.
                firebase = (IFirebase<?>) Proxy.newProxyInstance(IFirebase.class.getClassLoader(), new Class[] {IFirebase.class},
                    (proxy, method, methodArgs) -> method.getReturnType() == double.class ? 0d : null);
            }
        });
        // The headless backend makes Gdx.app available for posted runnables and runs create on its
        // own loop thread.
        new HeadlessApplication(new ConsoleGame());
        ExampleChatImpl exampleChat = new ExampleChatImpl();
        exampleChat.startConsole();
    }

    /**
     * The game on a console: no splash and no login, only the auth state machine, with the
     * session of the test user that initializeAndConnect makes.
     */
    private static class ConsoleGame extends EngineGameAdapter {
        private GameAuthStateMachine gameAuthStateMachine;

        ConsoleGame () {
            super(null);
        }

        @Override
        public void create () {
            // the state machine takes over the splash's "UniversalAccount" step
            Splash.ProgressProvider progressProvider = new Splash.ProgressProvider();
            progressProvider.addLoadingProvider("UniversalAccount", new Splash.ILoadingProvider() {
                @Override
                public float getWeight () {
                    return 1;
                }

                @Override
                public float getProgress () {
                    return 0;
                }

                @Override
                public String getLoadingMessage () {
                    return "";
                }
            });
            gameAuthStateMachine = new GameAuthStateMachine(progressProvider);
            gameAuthStateMachine.getNewGameAuth().setSessionId("test-session");
        }

        @Override
        public GameAuthStateMachine getGameAuthStateMachine () {
            return gameAuthStateMachine;
        }

        /**
         * The console game has no shop tabs or fonts, and no save data class or game screen.
         */
        @Override
        public ShopOffersData.ShopTabProvider[] getShopTabs () {
            return new ShopOffersData.ShopTabProvider[0];
        }

        @Override
        public Class<? extends ASaveData<?>> getSaveDataClass () {
            return null;
        }

        @Override
        public Font[] getFonts () {
            return new Font[0];
        }

        @Override
        protected Class<? extends Screen> getGameScreenClass () {
            return null;
        }

        @Override
        protected void initAPISpecials () {
        }
    }

    private void startConsole() {
        // connect runs first, so the listener is in place before the connection starts and before
        // any console input arrives.
        connect();

        Scanner scanner = new Scanner(System.in);

        new Thread(() -> {
           while (true) {
               // Blocks until each line arrives; at end of input Scanner throws
               // NoSuchElementException, which ends this thread.
               String message = scanner.nextLine();
               sendMessage(message);
           }
        }).start();

        // Keeps the main thread alive; an interrupt is printed and the loop carries on.
        while (true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessage(String message) {
        // Called from the stdin thread, not the libGDX thread, and always targets the hard-coded
        // room.
        chatClient.sendMessage("test-room", message);
    }

    private void connect() {

        chatClient.addListener(new ChatEventAdapter() {
            @Override
            public void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> msg) {

                for (ChatClient.MessageData messageData : msg) {
                    // Messages with no sender are skipped before the sender's custom data is read.
                    if(messageData.getSender() == null) {
                        continue;
                    }
                    String customData = messageData.getSender().customDataBlob;
                    String content = messageData.content;
                }

            }

            @Override
            public void onAuthenticationComplete() {
                // Joining waits until authentication has finished.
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
        // Connects to port 3001 on the local machine; setSelfData has already run by this point.
        chatClient.initializeAndConnect("localhost", 3001, null);
    }

}
