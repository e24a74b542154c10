/*
 * Shows one FAQ entry, built from the id, question and answer passed in the fragment arguments,
 * and lets the user vote on whether it helped. Each vote is sent through APIWrapper and saved in
 * the support_preferences file under the FAQ id. The next time the view is created, the stored
 * vote is read back so the buttons don't reappear. A "no" vote shows a contact link that opens the
 * chat if Brivino reports an active ticket, and the ticket screen otherwise.
 */
package com.brivino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

public class FAQFragment extends Fragment {
    private LinearLayout buttons;
    private TextView contactUs;
    private TextView footerText;

    private SharedPreferences sharedPreferences;

    public FAQFragment() {
        super(R.layout.faq_view);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        TextView question = view.findViewById(R.id.question);
        TextView answer = view.findViewById(R.id.answer);

        // The fragment expects arguments with the keys id, question and answer; the id doubles as
        // the preference key for the vote.
        Bundle savedState = getArguments();
        String id = savedState.getString("id");
        String questionText = savedState.getString("question");
        String answerText = savedState.getString("answer");

        question.setText(questionText);
        answer.setText(answerText);

        buttons = view.findViewById(R.id.buttons);
        contactUs = view.findViewById(R.id.contact_us);
        footerText = view.findViewById(R.id.footerText);

        sharedPreferences = this.getActivity().getSharedPreferences("support_preferences", Context.MODE_PRIVATE);

        // The contains check tells "never voted" apart from a stored false, which would otherwise
        // look the same as the default.
        if (sharedPreferences.contains(id))
            setVoted(sharedPreferences.getBoolean(id, false));
        

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Class<?> activityClass = Brivino.getInstance().isHasActiveTicket() ? ChatActivity.class : TicketActivity.class;
                Intent intent = new Intent(FAQFragment.this.getActivity(), activityClass);
                safedk_FAQFragment_startActivity_0a85867df528231dfb64d846927c0662(FAQFragment.this, intent);
            }
        });

        // The vote UI and stored value update once the vote call calls back; the reply's content
        // is not read.
        view.findViewById(R.id.yesButton).setOnClickListener(view1 -> APIWrapper.faqVote(id, true, result -> {
            setVoted(true);
            saveVoteResult(true, id);
        }));

        view.findViewById(R.id.noButton).setOnClickListener(view1 -> APIWrapper.faqVote(id, false, result -> {
            setVoted(false);
            saveVoteResult(false, id);
        }));
    }

    /**
     * Hides the vote buttons either way; only a "no" vote shows the contact link, under the
     * not-helpful footer.
     */
    private void setVoted(boolean isYes) {
        buttons.setVisibility(View.GONE);
        if (isYes)
            footerText.setText(R.string.helpful);
        else {
            footerText.setText(R.string.not_helpful);
            contactUs.setVisibility(View.VISIBLE);
        }
    }

    private void saveVoteResult(boolean value, String id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(id, value);
        editor.apply();
    }

    /**
     * Logs a tagged debug line, then starts the activity from the fragment; a null intent is
     * ignored.
     */
    private static void safedk_FAQFragment_startActivity_0a85867df528231dfb64d846927c0662(FAQFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivino/FAQFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        fragment.startActivity(intent);
    }
}
