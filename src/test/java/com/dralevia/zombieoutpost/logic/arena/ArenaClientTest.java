package com.dralevia.zombieoutpost.logic.arena;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

/**
 * The arena client on the game as the start run brings it up, against the server stand-in's
 * arena season of the player's zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ArenaClientTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void leaderboardAnswersAsManyRowsAsAsked() throws Exception {
        game = new NewPlayerGame("arena-client-test");
        ArenaClient arena = game.onGame(() -> API.get(ArenaClient.class));
        AtomicReference<Object> answer = new AtomicReference<>();
        game.onGame(() -> {
            // The enter request goes out only from inside the info callback; errors are ignored,
            // so answer is set only when enter returns data.
            arena.requestInfo((info, error) -> arena.requestEnter((entered, failed) -> answer.set(entered)));
            return null;
        });
        game.until(() -> answer.get() != null);
        // The zone of the current game account is what the second player registers into, so both
        // players land in the same season.
        String zone = game.onGame(() -> {
            UniversalAccount account = API.get(SaveData.class).getUniversalAccount();
            return account.findCurrentGameAccount(account.getCurrentGameAccountId()).getZoneId();
        });

        // a second player of the zone enters the season
        String base = ServerStandIn.start().getBaseUrl();
        HttpClient http = HttpClient.newHttpClient();
        // A random universal id makes the second player a new account on each run; the request
        // body names the zone.
        String registered = http.send(HttpRequest.newBuilder(URI.create(base + "/auth/auth/register"))
                .header("universal-id", "other-" + UUID.randomUUID())
                .POST(HttpRequest.BodyPublishers.ofString("{\"zone\":\"" + zone + "\"}")).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The access token is read from data.accessToken in the registration answer and sent below
        // as a Bearer token.
        String token = JsonParser.parseString(registered).getAsJsonObject().getAsJsonObject("data").get("accessToken").getAsString();
        // Enters the second player into the arena id that the first player's client already holds;
        // the answer is not checked.
        http.send(HttpRequest.newBuilder(URI.create(base + "/arena/arena/enter/" + zone + "/" + arena.getArenaInfo().getId()))
                .header("authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.ofString());

        AtomicReference<ArenaEnterResponseData> board = new AtomicReference<>();
        game.onGame(() -> {
            arena.requestLeaderboard((data, error) -> board.set(data), 1);
            return null;
        });
        game.until(() -> board.get() != null);
        // Two players have entered, so a limit of 1 has to cut the rows from 2 to 1; size is the
        // row count of the players array.
        assertEquals("rows of two entered players with a limit of 1", 1, board.get().getLeaderboardResponseModel().getPlayersData().size);
    }
}
