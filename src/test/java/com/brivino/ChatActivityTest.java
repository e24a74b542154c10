package com.brivino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private HttpServer server;

    @Before
    public void startSupportServer() throws Exception {
        // the app's resources are compiled by aapt in the Maven build, which also writes this file
        assumeTrue(getClass().getResource("/com/android/tools/test_config.properties") != null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ticket/own", exchange -> {
            byte[] body = ("{\"status\":{\"value\":\"OK\"},\"hasOpenTicket\":true,\"ticket\":{\"ticketStatus\":\"OPEN\",\"chatMessages\":["
                    + "{\"message\":\"My gems are gone\",\"type\":\"USER\",\"date\":1700000000000},"
                    + "{\"message\":\"We have looked into it\",\"type\":\"SUPPORT\",\"username\":\"Ann\",\"date\":1700000060000}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        APIWrapper.getApi().getApiClient().setBasePath("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopSupportServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void chatShowsTheOpenTicketsMessages() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.toolBar));
        assertNotNull(activity.findViewById(R.id.chatMessage));
        assertNotNull(activity.findViewById(R.id.attachButton));

        // the ticket arrives on okhttp's thread and is posted to the main looper
        RecyclerView messages = activity.findViewById(R.id.recycler_gchat);
        long deadline = System.currentTimeMillis() + 10_000;
        while (messages.getChildCount() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, messages.getChildCount());
        assertEquals("My gems are gone", ((TextView) messages.getChildAt(0).findViewById(R.id.text_chat_message_me)).getText().toString());
        assertEquals("We have looked into it", ((TextView) messages.getChildAt(1).findViewById(R.id.text_chat_message_other)).getText().toString());
        assertEquals("Ann", ((TextView) messages.getChildAt(1).findViewById(R.id.text_chat_user_other)).getText().toString());
        controller.pause().stop().destroy();
    }
}
