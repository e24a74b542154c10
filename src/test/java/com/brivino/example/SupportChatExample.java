/*
 * Runs the whole support client flow once against a local SupportServer and prints each result,
 * both as a runnable main and as a Robolectric test. The API calls come first: ticket, messages, a
 * file both ways, close and reopen, then FAQ and vote. Then the screens: showSupport chooses the
 * chat, the resolve question leads to the ticket screen, a new ticket is sent from there, and
 * finally the FAQ screen is shown. The static helpers call, waitFor, nextStarted and initSupport
 * are shared with the other tests. They block by running the main looper until a posted result or
 * a started activity appears.
 */
package com.brivino.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivino.APIWrapper;
import com.brivino.Brivino;
import com.brivino.BrivinoActivity;
import com.brivino.BrivinoCallback;
import com.brivino.BrivinoException;
import com.brivino.BrivinoUser;
import com.brivino.ChatActivity;
import com.brivino.MetaDataBuilder;
import com.brivino.R;
import com.brivino.ResultCallback;
import com.brivino.TicketActivity;
import com.brivino.model.ChatMessage;
import com.brivino.model.Faq;
import com.brivino.model.FaqListResult;
import com.brivino.model.FaqSectionWithFaqList;
import com.brivino.model.MessageListResult;
import com.brivino.model.OwnTicketResult;
import com.brivino.model.StatusOnlyResult;
import com.brivino.model.TicketCreateResult;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.brivino.SupportServer;

/**
 * The support chat client as an app uses it, against its service's stand-in on this machine
 * (server.brivino.SupportServer, port 8091 or -Dbrivino.port): prints what each call and screen
 * got back. Lines in brackets are the support desk's side, done on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatExample {

    public static void main(String[] args) {
        // Running through JUnitCore lets the RobolectricTestRunner build the Android environment,
        // which a plain main could not use directly.
        Result result = JUnitCore.runClasses(SupportChatExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only if the run passed, so a script can test the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The port comes from the brivino.port system property, falling back to SupportServer.PORT
        // when it is unset.
        SupportServer server = SupportServer.start(Integer.getInteger("brivino.port", SupportServer.PORT));
        String basePath = "http://localhost:" + server.getPort();
        System.out.println("support service stand-in on " + basePath);

        BrivinoUser user = new BrivinoUser("player-7").userName("Ann").email("ann@example.com")
                .metadata(new MetaDataBuilder().appVersion("8.0.0").platform("android").country("DE").build());
        // Blocks until the client reports it is initialised, so every call below finds it ready.
        initSupport(basePath, user);
        System.out.println("initSupport: authenticated; open ticket: " + Brivino.getInstance().isHasActiveTicket());

        System.out.println("createTicket: " + call((ResultCallback<TicketCreateResult> cb) -> APIWrapper.createTicket("My gems are gone after the update", user.getMetadata(), cb)).getStatus());
        ResultCallback.ResultWrapper<OwnTicketResult> own = call(APIWrapper::getTicket);
        System.out.println("getTicket: " + own.getStatus() + ", open ticket " + own.getResult().isHasOpenTicket() + ", "
                + own.getResult().getTicket().getTicketStatus() + ", messages " + text(own.getResult().getTicket().getChatMessages()));

        // The count of messages the client already holds is passed on with each call. Example:
        // with only the opening message, seen is 1 and the send makes the total 2. Polling with
        // that 2 after the reply then asks for what came after those two.
        int seen = own.getResult().getTicket().getChatMessages().size();
        MessageListResult sent = print("sendMessage", call(cb -> APIWrapper.sendMessage("I had 120 gems yesterday", seen, cb)));
        server.reply("player-7", "Mia", "We have looked into it: please send the receipt.");
        System.out.println("[support desk: Mia replies]");
        MessageListResult polled = print("chatPoll", call(cb -> APIWrapper.chatPoll(sent.getTotalMessageCount(), cb)));

        File receipt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.txt");
        Files.write(receipt.toPath(), "Order 4711: 120 gems".getBytes(StandardCharsets.UTF_8));
        MessageListResult uploaded = print("uploadFile", call(cb -> APIWrapper.uploadFile(receipt, polled.getTotalMessageCount(), cb)));
        // The uploaded file's stored name is the text of the last new message, and it is what
        // downloadFile needs.
        String fileName = uploaded.getMessages().get(uploaded.getMessages().size() - 1).getMessage();
        ResultCallback.ResultWrapper<File> downloaded = call(cb -> APIWrapper.downloadFile(fileName, cb));
        System.out.println("downloadFile(" + fileName + "): " + downloaded.getStatus() + ", saved as " + downloaded.getResult().getName()
                + ": \"" + new String(Files.readAllBytes(downloaded.getResult().toPath()), StandardCharsets.UTF_8) + "\"");

        // getTicket runs after closeTicket inside the same expression, so it reports the state
        // after the close.
        System.out.println("closeTicket: " + call(APIWrapper::closeTicket).getStatus()
                + "; getTicket: open ticket " + call(APIWrapper::getTicket).getResult().isHasOpenTicket());
        // Reopening with the count already known asks only for messages beyond it.
        print("reopenTicket", call(cb -> APIWrapper.reopenTicket(uploaded.getTotalMessageCount(), cb)));

        ResultCallback.ResultWrapper<FaqListResult> faq = call(APIWrapper::getFAQList);
        List<String> sections = new ArrayList<>();
        for (FaqSectionWithFaqList section : faq.getResult().getFaqSectionList()) {
            // Each section is printed as its title followed by the questions of its FAQs.
            sections.add(section.getSection().getTitle() + ": " + section.getFaqs().stream().map(Faq::getQuestion).collect(Collectors.toList()));
        }
        System.out.println("getFAQList: " + faq.getStatus() + ", " + sections);
        String faqId = faq.getResult().getFaqSectionList().get(0).getFaqs().get(0).getFaqId();
        System.out.println("faqVote(" + faqId + ", up): " + call((ResultCallback<StatusOnlyResult> cb) -> APIWrapper.faqVote(faqId, true, cb)).getStatus());

        // the screens: the app opens support, and the library picks the screen
        server.resolve("player-7");
        System.out.println("[support desk: resolves the ticket]");
        // A bare activity serves as the host app. showSupport starts the screen it chooses from
        // there, and nextStarted picks up that intent.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Brivino.getInstance().showSupport(app);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(app)).setup();
        // Waits until the chat lists as many rows as the ticket held after the upload, then prints
        // them.
        printChat(chat.get(), uploaded.getTotalMessageCount());
        System.out.println("ChatActivity: resolve question shown: " + (chat.get().findViewById(R.id.resolveDialog).getVisibility() == View.VISIBLE) + "; tapping yes");
        chat.get().findViewById(R.id.yesButton).performClick();
        Intent ticketScreen = nextStarted(chat.get());
        // isFinishing shows whether answering yes ended the chat screen as well as starting the
        // ticket screen.
        System.out.println("ChatActivity: ticket closed, finishing: " + chat.get().isFinishing() + ", next screen " + ticketScreen.getComponent().getShortClassName());
        chat.pause().stop().destroy();

        ActivityController<TicketActivity> ticket = Robolectric.buildActivity(TicketActivity.class, ticketScreen).setup();
        TextView input = ticket.get().findViewById(R.id.chatMessage);
        input.setText("One more question: where do I find the receipt?");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent chatScreen = nextStarted(ticket.get());
        System.out.println("TicketActivity: sent the first message, ticket created, next screen " + chatScreen.getComponent().getShortClassName());
        ticket.pause().stop().destroy();
        ActivityController<ChatActivity> newChat = Robolectric.buildActivity(ChatActivity.class, chatScreen).setup();
        // The new chat has a single row, the message typed on the ticket screen.
        printChat(newChat.get(), 1);
        newChat.pause().stop().destroy();

        ActivityController<BrivinoActivity> faqScreen = Robolectric.buildActivity(BrivinoActivity.class).setup();
        ListView sectionList = faqScreen.get().findViewById(R.id.listview);
        waitFor(() -> sectionList.getAdapter() != null);
        System.out.println("BrivinoActivity, FAQ sections: " + items(sectionList));
        // Clicking section 1 switches the FAQ screen to that section's questions. The tab position
        // printed next shows which one is selected.
        sectionList.performItemClick(null, 1, 1);
        ListView questions = faqScreen.get().findViewById(R.id.questions);
        TabLayout tabs = faqScreen.get().findViewById(R.id.tabLayout);
        waitFor(() -> questions.getAdapter().getCount() > 0);
        System.out.println("FAQ tabs: selected " + tabs.getSelectedTabPosition() + " of " + sections.size() + ", questions " + items(questions));
        questions.performItemClick(null, 0, 0);
        TextView footer = faqScreen.get().findViewById(R.id.footerText);
        System.out.println("FAQ entry: " + ((TextView) faqScreen.get().findViewById(R.id.question)).getText() + " / "
                + ((TextView) faqScreen.get().findViewById(R.id.answer)).getText() + "; tapping yes");
        faqScreen.get().findViewById(R.id.yesButton).performClick();
        // A vote hides the buttons once its answer is posted. The footer read afterwards is the
        // text shown after voting.
        waitFor(() -> faqScreen.get().findViewById(R.id.buttons).getVisibility() == View.GONE);
        System.out.println("FAQ entry: voted, footer \"" + footer.getText() + "\"");
        faqScreen.pause().stop().destroy();
        server.stop();
    }

    /** Initialises the support client for the user and waits until it is ready. */
    public static void initSupport(String basePath, BrivinoUser user) {
        // An atomic flag is used because onInitialised may run on another thread than the one
        // polling in waitFor.
        AtomicBoolean initialised = new AtomicBoolean();
        Brivino.getInstance().initSupport("app-token-1", user, basePath, new BrivinoCallback() {
            @Override
            public void onInitialised() {
                initialised.set(true);
            }

            @Override
            public void onNewMessages(int count) {
            }

            @Override
            public void onException(BrivinoException e) {
                // Errors are only printed, so a failed initialisation shows up as the 10 s timeout
                // in waitFor rather than as an exception here.
                System.out.println("support client reports: " + e);
            }
        });
        waitFor(initialised::get);
    }

    /** Runs a call and waits for its result, which the library posts to the main thread. */
    public static <T> ResultCallback.ResultWrapper<T> call(Consumer<ResultCallback<T>> call) {
        // result::set serves as the ResultCallback, so the wrapper is stored wherever the library
        // delivers it. waitFor keeps idling the main looper until the library's post has run.
        AtomicReference<ResultCallback.ResultWrapper<T>> result = new AtomicReference<>();
        call.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static MessageListResult print(String name, ResultCallback.ResultWrapper<MessageListResult> wrapper) {
        MessageListResult result = wrapper.getResult();
        System.out.println(name + ": " + wrapper.getStatus() + ", " + result.getTicketStatus() + ", "
                + result.getTotalMessageCount() + " messages in all, new " + text(result.getMessages()));
        return result;
    }

    /**
     * File messages get their size appended, for example " (file, 20 bytes)" for the receipt's
     * text.
     */
    private static String text(List<ChatMessage> messages) {
        return messages.stream().map(m -> m.getType() + " " + m.getUsername() + ": " + m.getMessage()
                + (m.isFile() ? " (file, " + m.getFileSize() + " bytes)" : "")).collect(Collectors.toList()).toString();
    }

    private static void printChat(ChatActivity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_gchat);
        // The rows are read only after their number matches. A RecyclerView fills its children
        // only after the data has been posted and laid out.
        waitFor(() -> list.getChildCount() == rows);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView mine = list.getChildAt(i).findViewById(R.id.text_chat_message_me);
            TextView theirs = list.getChildAt(i).findViewById(R.id.text_chat_message_other);
            // A row counts as the user's own when it has the text_chat_message_me view. Otherwise
            // it is read as another user's message, with that user's name.
            shown.add(mine != null ? "me: " + mine.getText()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.text_chat_user_other)).getText() + ": " + theirs.getText());
        }
        System.out.println("ChatActivity shows " + shown);
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Question lists hold Faq objects and are turned into their question text. Other
            // adapters' items, such as section titles, are printed as they are.
            items.add(item instanceof Faq ? ((Faq) item).getQuestion() : item);
        }
        return items;
    }

    public static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so updateAndGet keeps the first
        // non-null one. Re-polling after that would lose it and return null.
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return next.get();
    }

    /** Runs what was posted to the main thread until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 10 s");
            }
            // Each round runs everything posted to the main looper so far. The 10 ms sleep gives
            // background threads, such as the HTTP client's, time to post their next result.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
