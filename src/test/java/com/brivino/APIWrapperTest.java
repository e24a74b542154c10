/*
 * Exercises the API wrapper's calls end to end against a local SupportServer. Each test starts the
 * server on a free port, initialises the client for one user and opens a ticket with a single
 * message. It then drives a call through SupportChatExample.call, which blocks until the result
 * has been posted to the main looper. The @After stop frees the port and the server's state before
 * the next test starts.
 */
package com.brivino;

import static com.brivino.example.SupportChatExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivino.example.SupportChatExample;
import com.brivino.model.ChatMessage;
import com.brivino.model.ChatMessageType;
import com.brivino.model.FaqListResult;
import com.brivino.model.MessageListResult;
import com.brivino.model.OwnTicketResult;
import com.brivino.model.Status;
import com.brivino.model.StatusOnlyResult;
import com.brivino.model.TicketCreateResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.brivino.SupportServer;

// the calls hand their results to the main thread; the service is its stand-in
@RunWith(RobolectricTestRunner.class)
public class APIWrapperTest {

    private SupportServer server;

    @Before
    public void signInAndOpenATicket() throws Exception {
        // Port 0 lets the operating system choose a free port, and getPort reports it. Tests that
        // run back to back therefore never collide on a port.
        server = SupportServer.start(0);
        SupportChatExample.initSupport("http://localhost:" + server.getPort(), new BrivinoUser("user-7").userName("Ann"));
        // Every test relies on this ticket existing. Its one message is message 0, which is where
        // the counts passed to later calls start.
        ResultCallback.ResultWrapper<TicketCreateResult> created = call(cb -> APIWrapper.createTicket("My gems are gone", null, cb));
        assertEquals(Status.ValueEnum.OK, created.getStatus());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void createdTicketCarriesTheUsersNameAndMessage() {
        // A method reference works here because getTicket takes only the callback. Calls with
        // extra arguments need the typed lambda form used below, so that T can be inferred.
        OwnTicketResult own = call(APIWrapper::getTicket).getResult();
        ChatMessage first = own.getTicket().getChatMessages().get(0);
        // The username comes from userName in the setup, not from the user id.
        assertEquals("Ann: My gems are gone", first.getUsername() + ": " + first.getMessage());
    }

    @Test
    public void sentMessageAndTheReplyComeBack() {
        // The 1 is the number of messages the client already holds, namely the ticket's opening
        // message. The new message is therefore element 0 of the returned list.
        MessageListResult sent = call((ResultCallback<MessageListResult> cb) -> APIWrapper.sendMessage("I had 120 gems", 1, cb)).getResult();
        assertEquals("Ann: I had 120 gems", sent.getMessages().get(0).getUsername() + ": " + sent.getMessages().get(0).getMessage());

        // The reply is added on the server side. After it, the client already knows 2 messages:
        // the opening one and the one just sent.
        server.reply("user-7", "Mia", "We have looked into it");
        List<ChatMessage> polled = call((ResultCallback<MessageListResult> cb) -> APIWrapper.chatPoll(2, cb)).getResult().getMessages();
        // The last polled message is checked, so the assertion does not depend on how many
        // messages the poll returns.
        ChatMessage reply = polled.get(polled.size() - 1);
        assertEquals(ChatMessageType.SUPPORT + " We have looked into it", reply.getType() + " " + reply.getMessage());
    }

    @Test
    public void closedTicketReopensWithItsMessages() {
        assertEquals(Status.ValueEnum.OK, call(APIWrapper::closeTicket).getStatus());
        // Passing 0 as the known count gets the ticket's history from the start, so the first
        // element is the original ticket text.
        MessageListResult reopened = call((ResultCallback<MessageListResult> cb) -> APIWrapper.reopenTicket(0, cb)).getResult();
        assertEquals("My gems are gone", reopened.getMessages().get(0).getMessage());
    }

    @Test
    public void uploadedFileComesBackAsAChatFileAndDownloads() throws Exception {
        // The file goes in the application's cache directory, which Robolectric provides per test.
        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.txt");
        Files.write(receipt.toPath(), "Order 4711".getBytes(StandardCharsets.UTF_8));
        ChatMessage uploaded = call((ResultCallback<MessageListResult> cb) -> APIWrapper.uploadFile(receipt, 1, cb)).getResult().getMessages().get(0);
        assertTrue(uploaded.isFile());
        // The length of "Order 4711" in UTF-8 is 10 bytes, which is the size the upload must
        // report.
        assertEquals(10L, (long) uploaded.getFileSize());

        // A file message carries the file's name as its message text, and that name is what
        // downloadFile takes.
        File downloaded = call((ResultCallback<File> cb) -> APIWrapper.downloadFile(uploaded.getMessage(), cb)).getResult();
        assertEquals("Order 4711", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void faqIsListedAndTakesAVote() {
        FaqListResult faq = call(APIWrapper::getFAQList).getResult();
        String faqId = faq.getFaqSectionList().get(0).getFaqs().get(0).getFaqId();
        // False sends the opposite vote to the example's true, which that code labels "up".
        assertEquals(Status.ValueEnum.OK, call((ResultCallback<StatusOnlyResult> cb) -> APIWrapper.faqVote(faqId, false, cb)).getStatus());
    }
}
