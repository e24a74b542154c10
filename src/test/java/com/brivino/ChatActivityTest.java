/*
 * Drives the support screens through Robolectric against a local SupportServer. It checks the chat
 * list of an open ticket, and closing a resolved ticket, which leads to the ticket screen and a
 * new ticket. It also covers the FAQ sections, questions, answer and vote. Screen changes are read
 * from the intents each activity starts. Asynchronous results are awaited with waitFor, which runs
 * the main looper until a condition holds.
 */
package com.brivino;

import static com.brivino.example.SupportChatExample.call;
import static com.brivino.example.SupportChatExample.nextStarted;
import static com.brivino.example.SupportChatExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivino.example.SupportChatExample;
import com.brivino.model.TicketCreateResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.brivino.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private SupportServer server;

    @Before
    public void startSupportServer() throws Exception {
        // the app's resources are compiled by aapt in the Maven build, which also writes this file
        assumeTrue(getClass().getResource("/com/android/tools/test_config.properties") != null);
        server = SupportServer.start(0);
        SupportChatExample.initSupport("http://localhost:" + server.getPort(), new BrivinoUser("user-7").userName("Ann"));
    }

    @After
    public void stopSupportServer() {
        // @After still runs when the assumption in @Before is not met, and then server was never
        // assigned, hence the null check.
        if (server != null) server.stop();
    }

    /**
     * Leaves the ticket with exactly two messages, the user's opening one and the support reply.
     * The chat list tests below count on that.
     */
    private void openTicket() {
        call((ResultCallback<TicketCreateResult> cb) -> APIWrapper.createTicket("My gems are gone", null, cb));
        server.reply("user-7", "Mia", "We have looked into it");
    }

    @Test
    public void chatShowsTheOpenTicketsMessages() throws Exception {
        openTicket();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.toolBar));
        assertNotNull(activity.findViewById(R.id.chatMessage));
        assertNotNull(activity.findViewById(R.id.attachButton));

        // the ticket arrives on okhttp's thread and is posted to the main looper
        RecyclerView messages = activity.findViewById(R.id.recycler_gchat);
        // The view that holds row 0 differs from row 1's: own messages fill text_chat_message_me
        // and others fill text_chat_message_other, which is why each row is read through a
        // different id.
        waitFor(() -> messages.getChildCount() == 2);
        assertEquals("My gems are gone", ((TextView) messages.getChildAt(0).findViewById(R.id.text_chat_message_me)).getText().toString());
        assertEquals("We have looked into it", ((TextView) messages.getChildAt(1).findViewById(R.id.text_chat_message_other)).getText().toString());
        assertEquals("Mia", ((TextView) messages.getChildAt(1).findViewById(R.id.text_chat_user_other)).getText().toString());
        // Driving the lifecycle to destroy lets the activity release what it set up before the
        // server stops.
        controller.pause().stop().destroy();
    }

    @Test
    public void resolvedTicketClosedInTheChatLeadsToTheTicketScreenWhichOpensANewOne() throws Exception {
        openTicket();
        // Marking the ticket resolved before the chat opens is what makes the chat show
        // resolveDialog once it has loaded the ticket.
        server.resolve("user-7");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        waitFor(() -> chat.get().findViewById(R.id.resolveDialog).getVisibility() == View.VISIBLE);
        // Answering yes closes the ticket and starts the ticket screen. nextStarted returns that
        // intent, and it is reused to build TicketActivity with the same extras.
        chat.get().findViewById(R.id.yesButton).performClick();
        Intent ticketScreen = nextStarted(chat.get());
        assertEquals(TicketActivity.class.getName(), ticketScreen.getComponent().getClassName());
        chat.pause().stop().destroy();

        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class, ticketScreen).setup();
        TextView input = ticket.get().findViewById(R.id.chatMessage);
        input.setText("One more question");
        // Sending through the keyboard's send action is the path the ticket screen listens to, and
        // it creates the ticket. Afterwards getTicket shows the typed text as message 0 of a fresh
        // ticket.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(ChatActivity.class.getName(), nextStarted(ticket.get()).getComponent().getClassName());
        assertEquals("One more question", call(APIWrapper::getTicket).getResult().getTicket().getChatMessages().get(0).getMessage());
        ticket.pause().stop().destroy();
    }

    @Test
    public void faqScreensShowSectionsQuestionsAndTheAnswerAndTakeAVote() throws Exception {
        ActivityController<BrivinoActivity> controller = Robolectric.buildActivity(BrivinoActivity.class).setup();
        BrivinoActivity activity = controller.get();
        ListView sections = activity.findViewById(R.id.listview);
        waitFor(() -> sections.getAdapter() != null);
        // Item 1 is taken, not 0, because position 1 is where the server's "Purchases" section
        // appears in this adapter.
        assertEquals("Purchases", sections.getAdapter().getItem(1));

        // A null view is accepted by performItemClick. Position and id are both 1, matching the
        // section checked above.
        sections.performItemClick(null, 1, 1);
        ListView questions = activity.findViewById(R.id.questions);
        waitFor(() -> questions.getAdapter().getCount() > 0);
        questions.performItemClick(null, 0, 0);
        assertEquals("I paid but got nothing", ((TextView) activity.findViewById(R.id.question)).getText().toString());

        // A no vote hides the vote buttons and shows the contact option. Both changes arrive after
        // the vote's answer is posted, hence the wait.
        activity.findViewById(R.id.noButton).performClick();
        waitFor(() -> activity.findViewById(R.id.contact_us).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.buttons).getVisibility());
        controller.pause().stop().destroy();
    }
}
