/*
 * Runs the support chat screen for the user's one open ticket: it loads the ticket and its
 * messages, then polls for new messages every five seconds. Sending text, uploading files and
 * reopening a ticket all go through APIWrapper callbacks. seenMessageCount is shared by all of
 * these. It is passed with each request and replaced by the server's total after each successful
 * reply, and updateMessages uses it to drop messages the list already shows. A RESOLVED status
 * shows the yes/no resolve panel, and a CLOSED status or a confirmed close ends the activity and
 * opens TicketActivity. The poll timer is cancelled in onPause and recreated in onResume.
 */
package com.brivino;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivino.model.ChatMessage;
import com.brivino.model.ChatMessageType;
import com.brivino.model.MessageListResult;
import com.brivino.model.Status;
import com.brivino.model.Ticket;
import com.brivino.model.TicketStatus;
import com.google.android.material.textfield.TextInputEditText;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends AppCompatActivity {

    /**
     * Request code that lets onRequestPermissionsResult tell this activity's storage permission
     * request apart from others.
     */
    private static final int MY_REQUEST_CODE_PERMISSION = 1000;

    /**
     * Key under which onPause stores seenMessageCount in the support_preferences file, the same
     * file FAQFragment uses for its vote results.
     */
    private static final String seen_message_count_PREF_NAME = "seen_message_count";

    private static final String SHARED_PREF_NAME = "support_preferences";

    /**
     * Size limit in bytes, compared against File.length(); 100000000 bytes is shown to the user as
     * 100 in the limit dialog.
     */
    public static double FILE_UPLOAD_LIMIT = 100000000;

    private MessageListAdapter mMessageAdapter;
    private TextInputEditText mMessageEditText;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout chatBottomLayout;
    private CardView resolveDialog;
    private Dialog uploadLimitDialog;
    private Timer timer;
    /**
     * Number of chat messages the list already shows, as last reported by the server.
     */
    private int seenMessageCount;
    private Ticket currentTicket;
    /**
     * One filter instance is reused by each downloadFile call, which sets the wanted file name
     * before listing the temp folder.
     */
    private final MyFileNameFilter fileNameFilter = new MyFileNameFilter();

    ActivityResultLauncher<Intent> fileChooserActivityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView inflates the layout so the views pick up the
        // support theme.
        setTheme(R.style.Theme_Support);
        super.onCreate(savedInstanceState);
        // Placeholder timer so onResume, which only starts polling when the timer is null, doesn't
        // start a poll before initTicket has found an open ticket.
        timer = new Timer();

        setContentView(R.layout.chat);
        initView();
        initTicket();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        chatBottomLayout = findViewById(R.id.chatLayout);

        // Registered during onCreate, because launchers must be registered before the activity is
        // started.
        fileChooserActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {

                            // With EXTRA_ALLOW_MULTIPLE a multi-selection comes back as ClipData
                            // with no single data URI, so a null getData() is taken to mean
                            // several files.
                            if (result.getData().getData() == null) {
                                List<File> fileList = new ArrayList<>();
                                for (int i = 0; i < result.getData().getClipData().getItemCount(); i++) {
                                    String path = FileUtil.getPath(result.getData().getClipData().getItemAt(i).getUri(), getBaseContext());
                                    // Items whose URI FileUtil cannot turn into a file path are
                                    // skipped silently.
                                    if (path != null) {
                                        File file = new File(path);
                                        if (file.length() < FILE_UPLOAD_LIMIT) {
                                            fileList.add(file);
                                        } else {
                                            // A single oversized file cancels the whole batch: the
                                            // list is emptied, so nothing is uploaded and only the
                                            // limit dialog shows.
                                            fileList.clear();
                                            uploadLimitDialog.show();
                                            break;
                                        }
                                    }
                                }
                                if(!fileList.isEmpty()) {
                                    uploadFiles(fileList);
                                }
                            } else {
                                // A single pick gets the same path lookup and size check, then
                                // goes through uploadFile instead of uploadFiles.
                                String path = FileUtil.getPath(result.getData().getData(), getBaseContext());
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.length() < FILE_UPLOAD_LIMIT) {
                                        uploadFile(file);
                                    } else {
                                        uploadLimitDialog.show();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Loads the ticket once at start. Only when the server reports an open ticket are its messages
     * shown, its status applied and polling started. A non-OK reply is reported through Brivino as
     * a BrivinoException.
     */
    private void initTicket() {
        APIWrapper.getTicket(ticketWrapper -> {
            if (ticketWrapper.getStatus() == Status.ValueEnum.OK) {
                if (ticketWrapper.getResult().isHasOpenTicket()) {
                    currentTicket = ticketWrapper.getResult().getTicket();
                    // The messages just loaded count as seen, so the first poll asks only for
                    // newer ones.
                    seenMessageCount = currentTicket.getChatMessages().size();
                    addMessages(currentTicket.getChatMessages());
                    resolveTicketStatus(currentTicket.getTicketStatus());
                    startChatPoll();
                }
            } else {
                Brivino.getInstance().throwException(new BrivinoException("can't get ticket info", true));
            }
        });
    }

    private void initView() {
        RecyclerView mMessageRecycler = (RecyclerView) findViewById(R.id.recycler_gchat);
        mMessageAdapter = new MessageListAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this);
        mMessageRecycler.setLayoutManager(linearLayoutManager);
        mMessageRecycler.setAdapter(mMessageAdapter);

        mMessageEditText = (TextInputEditText) findViewById(R.id.chatMessage);
        // On the keyboard's send action, text that is not blank after trimming is sent and the
        // field cleared. Blank text sends nothing. In both cases focus is cleared and the keyboard
        // hidden, and true consumes the action; other actions return false for default handling.
        mMessageEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (mMessageEditText.getText() != null && !(mMessageEditText.getText().toString().trim().isEmpty())) {
                    sendMessage(mMessageEditText.getText().toString());
                    mMessageEditText.setText("");
                }

                mMessageEditText.clearFocus();
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        });


        Button attachButton = findViewById(R.id.attachButton);
        attachButton.setOnClickListener(v -> askPermissionAndBrowseFile());


        // Both panels are wired here, before initTicket can call resolveTicketStatus, which reads
        // resolveDialog.
        createResolveDialog();
        createFileSizeLimitDialog();
    }

    public void askPermissionAndBrowseFile() {
        // Below Android M storage permission is granted at install time, so the chooser opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE_PERMISSION);
                // Stops here; the chooser is opened later from onRequestPermissionsResult if the
                // user grants the request.
                return;
            }
        }
        // Permission already granted
        this.showFileChooser();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_REQUEST_CODE_PERMISSION) {
            // Only the first result is checked because this request asks for exactly one
            // permission; a denial just leaves the chooser closed.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                this.showFileChooser();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showFileChooser() {
        try {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            // Lets the picker return several files, which then arrive as ClipData in the result
            // callback.
            chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            chooseFile.setType("*/*");
            fileChooserActivityResultLauncher.launch(chooseFile);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void scrollToBottom() {
        // Jumps to the last item, using a negative offset to position it; the adapter count is
        // read at call time, so callers add data first.
        linearLayoutManager.scrollToPositionWithOffset(mMessageAdapter.getItemCount() - 1, -500);
    }

    public void createResolveDialog() {
        // The resolve panel is a view already in the chat layout that is toggled between visible
        // and gone, not a separate dialog window.
        resolveDialog = findViewById(R.id.resolveDialog);
        View yesButton = findViewById(R.id.yesButton);
        yesButton.setOnClickListener(view -> closeTicket());


        View noButton = findViewById(R.id.noButton);
        noButton.setOnClickListener(view -> reopenTicket());
    }

    public void createFileSizeLimitDialog() {
        uploadLimitDialog = new Dialog(this);
        uploadLimitDialog.setContentView(R.layout.upload_limit_dialog);

        View okButton = uploadLimitDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> uploadLimitDialog.dismiss());

        TextView textView = uploadLimitDialog.findViewById(R.id.message);
        // Turns the byte limit into the number shown in the text, for example 100000000 / 1000000
        // = 100.
        textView.setText(getString(R.string.upload_limit_text, (int) (FILE_UPLOAD_LIMIT / 1000000)));
        // Touching outside doesn't dismiss the dialog; the OK button does.
        uploadLimitDialog.setCanceledOnTouchOutside(false);
    }

    public void openFile(File file) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".provider" and has to match a FileProvider
        // declared for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        target.setDataAndType(uri, mimeType);
        // Lets the receiving app read the content URI, which it could not do otherwise.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        safedk_ChatActivity_startActivity_0763c8a2afdcec5d1c0a6ae68a44543e(ChatActivity.this, target);
    }

    public void uploadFile(File file) {
        // Shows a local progress message at once, sized from the file, so the user sees the upload
        // before the server answers.
        ChatMessage chatMessage = new UploadProgressChatMessage().message(file.getName());
        chatMessage.setType(ChatMessageType.USER);
        chatMessage.setFileSize(file.length());
        mMessageAdapter.addData(chatMessage);
        scrollToBottom();

        APIWrapper.uploadFile(file, seenMessageCount, messageListResultApiResponse -> {
            if (messageListResultApiResponse.getStatus() == Status.ValueEnum.OK) {
                // On success the placeholder is swapped for the server's messages, which include
                // the uploaded file.
                mMessageAdapter.removeData(chatMessage);
                updateMessages(messageListResultApiResponse.getResult().getMessages(), messageListResultApiResponse.getResult().getTotalMessageCount());
                seenMessageCount = messageListResultApiResponse.getResult().getTotalMessageCount();
            } else {
                Toast.makeText(getApplicationContext(), "upload fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addMessages(List<ChatMessage> newMessages) {
        mMessageAdapter.addData(newMessages);
        scrollToBottom();
    }

    /**
     * Appends only messages beyond seenMessageCount. If seen plus received exceeds the server
     * total, the leading overlap is cut off. Example: seen 10, 5 received, total 12 gives 15 > 12,
     * so subList(5 - 12 + 10 = 3, 5) keeps the last 2. Callers set seenMessageCount to the total
     * only after this call, because the subtraction needs the old value.
     */
    public void updateMessages(List<ChatMessage> newMessages, int totalMessageCount) {
        if (seenMessageCount + newMessages.size() > totalMessageCount) {
            addMessages(newMessages.subList(newMessages.size() - totalMessageCount + seenMessageCount, newMessages.size()));
        } else {
            addMessages(newMessages);
        }
        scrollToBottom();
    }

    public void uploadFiles(List<File> files) {
        // The placeholders are kept in a list so that each one can be removed on success.
        List<ChatMessage> uploadProgressChatMessages = new ArrayList<>();
        for (File file : files) {

            ChatMessage chatMessage = new UploadProgressChatMessage().message(file.getName());
            chatMessage.setType(ChatMessageType.USER);
            chatMessage.setFileSize(file.length());
            uploadProgressChatMessages.add(chatMessage);
            mMessageAdapter.addData(chatMessage);
        }
        scrollToBottom();

        // One request carries all files; a single success or failure applies to the whole batch.
        APIWrapper.uploadFiles(files, seenMessageCount, messageListResultApiResponse -> {
            if (messageListResultApiResponse.getStatus() == Status.ValueEnum.OK) {

                for (ChatMessage uploadProgressChatMessage : uploadProgressChatMessages) {
                    mMessageAdapter.removeData(uploadProgressChatMessage);
                }
                updateMessages(messageListResultApiResponse.getResult().getMessages(), messageListResultApiResponse.getResult().getTotalMessageCount());
                seenMessageCount = messageListResultApiResponse.getResult().getTotalMessageCount();
            } else {
                Toast.makeText(getApplicationContext(), "upload fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendMessage(String message) {
        // Nothing is shown locally before the reply; the sent text appears when the server returns
        // it in the message list.
        APIWrapper.sendMessage(message, seenMessageCount, messageListResultApiResponse -> {
            if (messageListResultApiResponse.getStatus() == Status.ValueEnum.OK) {
                updateMessages(messageListResultApiResponse.getResult().getMessages(), messageListResultApiResponse.getResult().getTotalMessageCount());
                seenMessageCount = messageListResultApiResponse.getResult().getTotalMessageCount();
            }
        });
    }

    public void closeTicket() {
        // Only an OK reply hides the panel and leaves the chat.
        APIWrapper.closeTicket(genericApiResponse -> {
            if (genericApiResponse.getStatus() == Status.ValueEnum.OK) {
                hideResolveDialog();
                onTicketClose();
            }
        });
    }

    private void showResolveDialog() {
        resolveDialog.setVisibility(View.VISIBLE);
        // The input bar is hidden and made non-clickable while the yes/no resolve question is
        // open.
        chatBottomLayout.setVisibility(View.INVISIBLE);
        chatBottomLayout.setClickable(false);

    }

    private void hideResolveDialog() {
        resolveDialog.setVisibility(View.GONE);
        chatBottomLayout.setVisibility(View.VISIBLE);
        chatBottomLayout.setClickable(true);
    }


    /**
     * Resets the ticket state and cancels polling before leaving, finishes this screen and opens
     * TicketActivity. It then clears Brivino's active-ticket flag, which FAQFragment checks to
     * pick the activity its contact link opens.
     */
    private void onTicketClose() {
        seenMessageCount = 0;
        currentTicket = null;
        timer.cancel();
        finish();
        Intent intent = new Intent(ChatActivity.this, TicketActivity.class);
        safedk_ChatActivity_startActivity_0763c8a2afdcec5d1c0a6ae68a44543e(ChatActivity.this, intent);

        Brivino.getInstance().setHasActiveTicket(false);
    }

    public void reopenTicket() {
        // Answering "no" reopens the ticket; the reply carries any messages newer than
        // seenMessageCount.
        APIWrapper.reopenTicket(seenMessageCount, apiResponse -> {
            if (apiResponse.getStatus() == Status.ValueEnum.OK) {
                hideResolveDialog();
                MessageListResult result = apiResponse.getResult();
                // A reply with CLOSED status leaves the message list and count untouched.
                if (!(result.getTicketStatus() == TicketStatus.CLOSED)) {
                    if (!result.getMessages().isEmpty()) {
                        updateMessages(result.getMessages(), result.getTotalMessageCount());
                    }
                    seenMessageCount = result.getTotalMessageCount();
                }
            }
        });
    }

    // Opens an already downloaded copy from the temp folder if there is one, otherwise downloads it
    public void downloadFile(String fileName) {
        // The filter compares base names, so a cached copy whose name differs only after the last
        // hyphen still matches.
        fileNameFilter.setFileName(fileName);
        // listFiles returns null if the temp folder path is not a readable directory, which falls
        // through to a download.
        File[] files = new File(APIWrapper.getApi().getApiClient().getTempFolderPath()).listFiles(fileNameFilter);
        if (files != null && files.length > 0) {
            openFile(files[0]);
        } else {
            APIWrapper.downloadFile(fileName, apiResponse -> {
                if (apiResponse.getStatus() == Status.ValueEnum.OK) {
                    openFile(apiResponse.getResult());
                }
            });
        }


    }

    /**
     * Cancels any running timer, because a Timer cannot be reused after cancel, then schedules
     * pollMessages on a fresh one with a 5000 ms delay and a 5000 ms period.
     */
    private void startChatPoll() {
        //long delay in ms after which a Timer starts the task
        //long period in ms between successive task executions
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollMessages();
            }
        }, 5000L, 5000L);
    }

    private void pollMessages() {

        // Asks for messages beyond seenMessageCount. Unless the ticket is CLOSED, non-empty
        // results are appended and the count moved to the server total.
        APIWrapper.chatPoll(seenMessageCount, apiResponse -> {
            if (apiResponse.getStatus() == Status.ValueEnum.OK) {
                MessageListResult result = apiResponse.getResult();
                if (!(result.getTicketStatus() == TicketStatus.CLOSED)) {
                    if (!result.getMessages().isEmpty()) {
                        updateMessages(result.getMessages(), result.getTotalMessageCount());
                    }
                    seenMessageCount = result.getTotalMessageCount();
                }
                // The status is applied on every OK poll, so a RESOLVED ticket shows the panel and
                // a CLOSED one ends the chat.
                resolveTicketStatus(result.getTicketStatus());
            }
        });
    }

    /**
     * RESOLVED shows the panel only if it is not already visible, so repeated polls don't reset
     * it; CLOSED ends the chat, and every other status changes nothing.
     */
    void resolveTicketStatus(TicketStatus status) {
        switch (status) {
            case RESOLVED:
                if (resolveDialog.getVisibility() != View.VISIBLE) {
                    showResolveDialog();
                }
                break;
            case CLOSED:
                onTicketClose();
                break;
            default:
                break;
        }
    }

    /**
     * Matches files in the temp folder by base name for downloadFile; setFileName must be called
     * before each listing.
     */
    private static class MyFileNameFilter implements FilenameFilter {
        private String fileName;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Takes the stored name up to its last hyphen and the wanted name up to its first dot,
            // then uses the latter as a regular expression in matches. Example: a stored
            // "report-42.pdf" gives "report", and a wanted "report.pdf" gives "report", so they
            // match.
            return name.substring(0, name.lastIndexOf("-")).matches(fileName.split("\\.")[0]);
        }
    }

    @Override
    protected void onPause() {
        // The timer is nulled so onResume knows to start a new poll.
        timer.cancel();
        timer = null;
        super.onPause();
        //save the already seen messages count in Pref
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // apply writes the count in the background, so onPause does not wait for the disk.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(seen_message_count_PREF_NAME, seenMessageCount);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling only after onPause has nulled the timer; on first launch the
        // placeholder from onCreate blocks this and initTicket starts polling.
        if (timer == null)
            startChatPoll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells Brivino the chat screen is gone once the activity is destroyed.
        Brivino.getInstance().onChatClose();
    }

    /**
     * Logs a tagged debug line, then starts the activity; a null intent is ignored.
     */
    public static void safedk_ChatActivity_startActivity_0763c8a2afdcec5d1c0a6ae68a44543e(ChatActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivino/ChatActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
