package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static server.GameClients.await;
import static server.GameClients.callback;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.chat.ChatEventAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.net.SaveDataUploadedEvent;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.JwtUtils;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import com.dralevia.engine.gameauth.payloads.TimeCheckResponse;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AnalyticsData;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.resources.remote.FileHandleAndHashWrapper;
import com.dralevia.engine.resources.remote.IdentifierVersionWrapper;
import com.dralevia.engine.resources.remote.RemoteResourcesDownloadConfig;
import com.dralevia.engine.resources.remote.RemoteResourcesHandleCallback;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.translation.TranslationServiceClient;
import com.dralevia.zombieoutpost.clans.ClanClient;
import com.dralevia.zombieoutpost.clans.ClanMetaData;
import com.dralevia.zombieoutpost.clans.ClanSummaryData;
import com.dralevia.zombieoutpost.clans.CreateClanRequestModel;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardEntryData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.ClanRealmLeaderboardClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each server-backed job driven through the game's own client classes against the stand-in.
 */
public class ServerStandInTest {

    @BeforeClass
    public static void startServerAndClients() throws Exception {
        GameClients.start();
    }

    @AfterClass
    public static void stopClients() throws Exception {
        GameClients.stop();
    }

    @Test
    public void newPlayerRegistersInAZoneAndTheNextLoginFindsTheSamePlayer() throws Exception {
        String ownDevice = GameClients.device;
        // A random device id is one the server has never seen, so the first account lookup must
        // take the unknown-account branch.
        GameClients.device = "device-" + UUID.randomUUID();
        try {
            NewGameAuth auth = GameClients.game.machine.getNewGameAuth();
            // The second argument runs when no account matches. Only that branch completes this
            // await with true, because the success callback goes to a throwaway future.
            Boolean unknown = await(f -> auth.requestUniversalAccount(callback(new CompletableFuture<>()), () -> f.complete(true)));
            assertTrue(unknown);

            // Uses the first zone of the location-ordered list. The created account's realm id
            // must then start with that zone id plus a dot.
            String zone = await(f -> new RealmClient().getZoneListOrderedByLocation((model, failed) -> f.complete(model.getZones().first().getZoneId())));
            NewGameAuth.ResponseModel created = await(f -> auth.requestAccountCreationInZone(zone, callback(f)));
            String first = created.getData().getAccessToken();
            UniversalAccountDTO registered = JwtUtils.decodePayload(first, UniversalAccountDTO.class);
            // The token's server time must lie within one minute of the local clock.
            assertTrue(Math.abs(registered.getServerTime() - System.currentTimeMillis()) < 60_000);
            assertEquals(registered.getRealmId(), registered.getGameAccounts()[0].getRealmId());
            assertTrue(registered.getRealmId().startsWith(zone + "."));
            assertEquals(registered.getRealmId(), registered.getNamespaceId());

            // This time the unknown-account branch fails the await, so the second login must find
            // the account registered above.
            NewGameAuth.ResponseModel again = await(f -> auth.requestUniversalAccount(callback(f), () -> f.completeExceptionally(new AssertionError("unknown device"))));
            UniversalAccountDTO loggedIn = JwtUtils.decodePayload(again.getData().getAccessToken(), UniversalAccountDTO.class);
            assertEquals(registered.getGameAccountId(), loggedIn.getGameAccountId());
            // The second login returns the same game account but under a new session id.
            assertNotEquals(registered.getSessionId(), loggedIn.getSessionId());

            // the splash then reads the account's meta: its realm's start
            GameClients.use(again.getData().getAccessToken());
            // The extras must name the same game account and carry a realm start time above zero.
            GameAuth.GameAccountExtrasResponse extras = await(f -> GameClients.game.machine.getGameAuth().requestGameAccountExtraData(callback(f)));
            assertEquals(registered.getGameAccountId(), extras.data.getGameAccounts().get(0).getGameAccountId());
            assertTrue(extras.data.getGameAccounts().get(0).getRealmStartTime() > 0);
        } finally {
            GameClients.device = ownDevice;
        }
    }

    @Test
    public void timeCheckHandshakeDecryptsToTheServerClock() throws Exception {
        TimeCheckResponse check = await(f -> GameClients.game.machine.getGameAuth().checkTimeCheat(callback(f)));
        // The decryption key is a fixed prefix joined with the response's cs_lat, and the
        // ciphertext is the first handshake part. The plaintext must parse as epoch millis within
        // a minute of the local clock.
        String time = MiscUtils.decryptFromAES("YOUR_TIME_CHECK_KEY_PREFIX_" + check.getCs_lat(), check.getAuth_handshake_p1());
        assertTrue(Math.abs(Long.parseLong(time) - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void savedMainDataLoadsBack() throws Exception {
        GameClients.loggedIn();
        // Embedding the current time makes each run save a distinct payload. The load must then
        // return the MAINDATA entry exactly as sent.
        String payload = "{\"main\":{\"lastSaveTime\":" + System.currentTimeMillis() + ",\"globalLevel\":7},\"analytics\":{}}";
        // The callback's second argument is the error flag, so false means the save went through.
        Boolean failed = await(f -> new UserDataClient().saveMain(payload, (model, error) -> f.complete(error)));
        assertFalse(failed);
        String loaded = await(f -> new UserDataClient().getUserFullMain((model, error) ->
                f.complete(model.get(UserDataClient.AllowedDataPrefix.MAINDATA).getData())));
        assertEquals(payload, loaded);
    }

    @Test
    public void inboxMessagePutInReachesThePlayerWithItsReadMark() throws Exception {
        String account = GameClients.loggedIn();
        String message = "{\"title\":\"Welcome\",\"gameAccountId\":\"" + account + "\",\"content\":[[{\"type\":\"text\",\"text\":\"Hi\"}]]}";
        // Posting to the admin route creates a message addressed to the logged-in account. The
        // response lists the new ids under messageIds, and the first one is taken.
        HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ServerStandIn.start().getBaseUrl() + "/inbox/admin/messages"))
                .POST(HttpRequest.BodyPublishers.ofString(message)).build(), HttpResponse.BodyHandlers.ofString());
        String id = JsonParser.parseString(put.body()).getAsJsonObject().getAsJsonArray("messageIds").get(0).getAsString();
        InboxClient inbox = API.get(InboxClient.class);
        // The message is marked read before the load, so the loaded item must show read=true while
        // claimed stays false.
        await(f -> inbox.setMessageRead(id, (model, error) -> f.complete(error)));
        // Only the item whose id matches the posted one completes the future. Other items are
        // ignored.
        String item = await(f -> inbox.loadInboxMessages((model, error) -> {
            for (InboxItemDataModel loaded : model.getItems()) {
                if (loaded.getId().equals(id)) f.complete(loaded.getTitle() + " " + loaded.getCategory() + " read=" + loaded.isRead() + " claimed=" + loaded.isClaimed());
            }
        }));
        // without a category it lands in the inbox's mail tab
        assertEquals("Welcome mail read=true claimed=false", item);
    }

    @Test
    public void twoClaimsBeforeTheSaveUploadAreBothSentAndAnswered() throws Exception {
        String account = GameClients.loggedIn();
        // A message with just a title and the account is posted twice in one JSON array, which
        // yields two separate ids.
        String message = "{\"title\":\"Gift\",\"gameAccountId\":\"" + account + "\"}";
        HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ServerStandIn.start().getBaseUrl() + "/inbox/admin/messages"))
                .POST(HttpRequest.BodyPublishers.ofString("[" + message + "," + message + "]")).build(), HttpResponse.BodyHandlers.ofString());
        JsonArray ids = JsonParser.parseString(put.body()).getAsJsonObject().getAsJsonArray("messageIds");
        // The account extras are fetched so that the save's universal account holds its game
        // accounts before the claims are made.
        GameAuth.GameAccountExtrasResponse extras = await(f -> GameClients.game.machine.getGameAuth().requestGameAccountExtraData(callback(f)));
        List<CompletableFuture<String>> answers = List.of(new CompletableFuture<>(), new CompletableFuture<>());
        await(f -> {
            ASaveData save = API.get(ASaveData.class);
            save.getUniversalAccount().setGameAccountsFrom(extras);
            // When no player data is loaded, an anonymous APlayerData with empty analytics and
            // data version 0 is installed, so the transaction states below have an owner.
            if (save.get() == null) save.set(new APlayerData() {
                { analyticsData = new AnalyticsData(); }
                protected int getCurrDataVersion() { return 0; }
                protected void initIfEmpty() { }
            });
            for (int i = 0; i < 2; i++) {
                InboxItemDataModel item = new InboxItemDataModel();
                // Builds the inbox item from libGDX's lenient JSON with the server-issued id. It
                // is unread and unclaimed, with mail as category and empty metadata.
                item.load(new JsonReader().parse("{id:" + ids.get(i) + ",title:Gift,read:false,claimed:false,sendTime:0,category:mail,metadata:\"\"}"));
                // its rewards were granted before: only the server's claim is left, after the upload
                save.get().getTransactionStates().addPendingInboxMessage(item.getId());
                CompletableFuture<String> answer = answers.get(i);
                // Each claim gets its own answer future. An error maps to "failed"; otherwise the
                // answer is the list of ids the server reports as claimed.
                API.get(InboxClient.class).claimMessages(Array.with(item), null, true, (model, error) -> answer.complete(error ? "failed" : model.getMessageIds().toString()));
            }
            // Both claims are issued before this event fires. Each must still be answered with
            // exactly its own id, so neither claim may be dropped or merged with the other.
            API.get(EventModule.class).quickFire(SaveDataUploadedEvent.class);
            f.complete(null);
        });
        // Each answer is awaited for up to 30 seconds and must be a one-element list holding its
        // own message id.
        for (int i = 0; i < 2; i++) assertEquals("[" + ids.get(i).getAsString() + "]", answers.get(i).get(30, TimeUnit.SECONDS));
    }

    @Test
    public void untranslatedKeyIsAnsweredAsAnError() throws Exception {
        GameClients.loggedIn();
        // the arena info dialog leaves its loading state only when the callback comes
        Boolean error = await(f -> new TranslationServiceClient().getKeyTranslated(
                new TranslationServiceClient.KeyTranslatePayload("NO_SUCH_KEY"), (model, failed) -> f.complete(failed)));
        // The key has no translation, so the callback must arrive with its failure flag set.
        assertTrue(error);
    }

    @Test
    public void createdClanIsListedAndRanked() throws Exception {
        GameClients.loggedIn();
        // clanless, the own clan comes back as none (ClansManager.hasClan then opens the clan list)
        assertEquals("null true", await(f -> new ClanClient().requestMyClan((clan, error) -> f.complete(clan + " " + error))));
        // Creates a clan with a name plus tag, flag, icon and icon colour. On error the future
        // completes with null, which makes the later contains checks fail.
        String created = await(f -> {
            CreateClanRequestModel request = new CreateClanRequestModel();
            request.setName("Night Owls");
            ClanMetaData meta = new ClanMetaData();
            meta.setTag("OWL");
            meta.setFlag("flag-1");
            meta.setIcon("icon-1");
            meta.setIconColor("color-1");
            request.setMeta(meta);
            new ClanClient().requestCreateClan(request, (clan, error) -> f.complete(error ? null : clan.getClanId()));
        });
        List<String> listed = await(f -> new ClanClient().requestClanList((list, error) -> {
            List<String> ids = new ArrayList<>();
            // Each clan is rendered as id/name/member count. The new clan must appear with one
            // member, its creator.
            for (ClanSummaryData clan : list.getClans()) ids.add(clan.getClanId() + "/" + clan.getName() + "/" + clan.getCurrentMembersCount());
            f.complete(ids);
        }));
        assertTrue(listed.toString(), listed.contains(created + "/Night Owls/1"));
        // Once created, the own-clan request returns the new clan's id instead of none.
        assertEquals(created, await(f -> new ClanClient().requestMyClan((clan, error) -> f.complete(clan.getClanId()))));
        // the realm's clan leaderboard ranks it
        List<String> ranked = await(f -> new ClanRealmLeaderboardClient().getClanLeaderboardData(RealmLeaderboardFeed.CLAN_SERVER, 50, (board, error) -> {
            List<String> ids = new ArrayList<>();
            // Collects the clan ids from the leaderboard map's values, taken from the top 50 of
            // the realm clan feed.
            for (ClanLeaderboardEntryData entry : board.getClansData().values()) ids.add(entry.getClanData().getClanId());
            f.complete(ids);
        }));
        assertTrue(ranked.toString(), ranked.contains(created));
    }

    @Test
    public void chatMessageComesBackToTheRoom() throws Exception {
        String account = GameClients.loggedIn();
        ChatClient chat = await(f -> f.complete(new ChatClient()));
        try {
            String sender = await(f -> {
                // The callbacks chain in order. Authentication sends user info and joins the room,
                // the join sends the message, and each message-list update is scanned for the text
                // "hello". The matching message yields its sender's uid and custom data blob,
                // which must equal the logged-in account and the sent user info.
                chat.addListener(new ChatEventAdapter() {
                    @Override
                    public void onAuthenticationComplete() {
                        chat.sendOverUserInfo("{\"userName\":\"Ann\"}");
                        chat.joinRoom("test-room");
                    }

                    @Override
                    public void onRoomJoined(String roomId) {
                        chat.sendMessage(roomId, "{\"type\":\"basic\",\"message\":\"hello\"}");
                    }

                    @Override
                    public void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> messages) {
                        for (ChatClient.MessageData message : messages) {
                            if (message.getContent().contains("hello")) {
                                f.complete(message.getSender().getUid() + " " + message.getSender().getCustomDataBlob());
                            }
                        }
                    }
                });
                // The listener is added before the connect flow starts, so the authentication
                // event cannot fire unheard.
                chat.startConnectFlow();
            });
            assertEquals(account + " {\"userName\":\"Ann\"}", sender);
        } finally {
            // The client is disposed in finally, so its connection closes even when the assertion
            // fails.
            await(f -> {
                chat.dispose();
                f.complete(null);
            });
        }
    }

    @Test
    public void remoteResourcesDownloadWithTheirMd5() throws Exception {
        // Serves resources straight from disk. asset-1 is a plain file, and group-1 is a folder
        // holding a nested file that the download delivers as one archive.
        Path category = GameClients.root.resolve("content").resolve("test-category");
        Files.createDirectories(category.resolve("group-1").resolve("sub"));
        Files.write(category.resolve("asset-1"), "plain file".getBytes(StandardCharsets.UTF_8));
        Files.write(category.resolve("group-1").resolve("sub").resolve("a.txt"), "zipped".getBytes(StandardCharsets.UTF_8));

        com.badlogic.gdx.utils.ObjectMap<String, FileHandleAndHashWrapper> fetched = await(f -> {
            Array<IdentifierVersionWrapper> wanted = new Array<>();
            wanted.add(new IdentifierVersionWrapper("asset-1", "asset-1"));
            wanted.add(new IdentifierVersionWrapper("group-1", "group-1"));
            RemoteResourcesDownloadConfig config = new RemoteResourcesDownloadConfig();
            // With zero retries, a failed download goes straight to failed(), which fails the
            // await with the resource name.
            config.setRetryCount(0);
            new DefaultRemoteResources().getFileHandlesForIdentifiers(config, wanted, "test-category", new RemoteResourcesHandleCallback() {
                public void downloadStarted() { }
                public void downloadFinished() { }
                public void downloadProgressed(float progress) { }
                public void retrying(String name, int tries) { }
                public void onRawDownloadProgress(String name, String hash, long downloaded, long total) { }

                public void retrievedFileHandles(com.badlogic.gdx.utils.ObjectMap<String, FileHandleAndHashWrapper> handles) {
                    f.complete(handles);
                }

                public void failed(String name) {
                    f.completeExceptionally(new AssertionError(name));
                }
            });
        });
        FileHandle file = fetched.get("asset-1").getFileHandle();
        assertEquals("plain file", file.readString());
        // A plain file's reported hash is the MD5 of its own bytes.
        assertEquals(ResourceRoutes.md5("plain file".getBytes(StandardCharsets.UTF_8)), fetched.get("asset-1").getHash());

        FileHandle zip = fetched.get("group-1").getFileHandle();
        // The folder arrives as a single archive whose hash is the MD5 of the archive bytes.
        // Unzipping must place its entries under a top folder named group-1.
        assertEquals(ResourceRoutes.md5(zip.readBytes()), fetched.get("group-1").getHash());
        ZipUtils.unzip(zip, zip.parent().child("unzipped"));
        assertEquals("zipped", zip.parent().child("unzipped").child("group-1").child("sub").child("a.txt").readString());
    }

    @Test
    public void archiveWithoutFolderEntriesUnzipsIntoItsFolders() throws Exception {
        Path folder = Files.createDirectories(GameClients.root.resolve("zip-without-folders"));
        // The archive holds only a file entry and no directory entries. Unzipping must still
        // create the sub folder, under a top folder named after the archive file.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(folder.resolve("group-2")))) {
            out.putNextEntry(new ZipEntry("sub/a.txt"));
            out.write("zipped".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        FileHandle zip = new FileHandle(folder.resolve("group-2").toFile());
        ZipUtils.unzip(zip, zip.parent().child("unzipped"));
        assertEquals("zipped", zip.parent().child("unzipped").child("group-2").child("sub").child("a.txt").readString());
    }

    @Test
    public void failedRealmListReachesTheCallerAsAFailure() throws Exception {
        GameClients.loggedIn();
        // The future completes true only when the error flag is set and the model is null.
        Boolean failed = await(f -> new RealmClient().getRealmList("no/zone", (model, error) -> f.complete(error && model == null)));
        assertTrue(failed);
    }

    @Test
    public void failedCalendarRequestStillCallsBack() throws Exception {
        GameClients.loggedIn();
        // the rush system re-evaluates in this callback
        Boolean error = await(f -> new com.dralevia.engine.scheduler.SchedulerClient().getCalendar("no-such-realm", (model, failed) -> f.complete(failed)));
        // An unknown realm id must still produce a callback, with its failure flag set to true.
        assertTrue(error);
    }
}
