package com.dralevia.ghelpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralevia.ghelpy.model.Event;
import com.dralevia.ghelpy.model.LogBatchEventsRequest;
import com.dralevia.ghelpy.model.LogBatchEventsResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// okhttp takes the Android platform when android-all is on the class path, so it runs on the
// Android host
@RunWith(RobolectricTestRunner.class)
public class ApiWrapperTest {

    private HttpServer server;
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
    private volatile int batchStatus = 200;
    private final CountDownLatch initialized = new CountDownLatch(1);
    private final CountDownLatch authFailed = new CountDownLatch(1);

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void signIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/token", exchange -> reply(exchange, 200, "{\"status\":{\"value\":\"OK\"},\"token\":\"access-1\"}"));
        server.createContext("/gstat/logEventsBatch", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("x-application-token") + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, batchStatus, batchStatus == 200 ? "{\"status\":{\"value\":\"OK\"},\"eventIds\":[4,5]}" : "{}");
        });
        server.start();
        Configuration.getDefaultApiClient().setBasePath("http://127.0.0.1:" + server.getAddress().getPort());

        GHelpyUser.getInstance().setApplicationToken("app-1");
        GHelpyUser.getInstance().init("user-7", "app-1", new GHelpyCallback() {
            @Override
            public void onInitialized() {
                initialized.countDown();
            }

            @Override
            public void onException(GHelpyException e) {
            }

            @Override
            public void authFailed() {
                authFailed.countDown();
            }
        });
        assertTrue(initialized.await(10, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static LogBatchEventsRequest batch() {
        Event event = new Event();
        event.setName("level_up");
        return new LogBatchEventsRequest().events(Arrays.asList(event)).batchSendTime(1000L);
    }

    @Test
    public void batchIsSentWithBothTokensAndItsStoredIdsComeBack() throws Exception {
        BlockingQueue<List<Integer>> ids = new ArrayBlockingQueue<>(1);
        ApiWrapper.logBatchEvent(batch(), new GHelpyApiCallback<LogBatchEventsResponse>() {
            @Override
            public void onSuccess(LogBatchEventsResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                ids.add(result.getEventIds());
            }
        });

        assertEquals(Arrays.asList(4, 5), ids.poll(10, TimeUnit.SECONDS));
        String request = requests.poll(1, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("app-1 Bearer access-1 {"));
        assertTrue(request, request.contains("\"name\":\"level_up\""));
    }

    @Test
    public void refusedTokenIsDroppedAndReported() throws Exception {
        batchStatus = 401;
        // the base callback's failure handling takes a 401
        ApiWrapper.logBatchEvent(batch(), new GHelpyApiCallback<LogBatchEventsResponse>() {
        });

        assertTrue(authFailed.await(10, TimeUnit.SECONDS));
        assertFalse(GHelpyUser.getInstance().isTokenSet());
    }
}
