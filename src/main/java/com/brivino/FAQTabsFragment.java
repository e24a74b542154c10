/*
 * Shows FAQ questions grouped into sections, with one tab per section and the selected tab's
 * questions in a list. After the view is created it requests the section list from APIWrapper; the
 * response fills faqSections and adds the tabs, and selecting a tab refills the list adapter from
 * that section. Tapping a question opens FAQFragment on top with its id, question and answer,
 * indexing faqSections by the current tab and the tapped row.
 */
package com.brivino;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivino.model.Faq;
import com.brivino.model.FaqSectionWithFaqList;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FAQTabsFragment extends Fragment {
    private TabLayout tabLayout;
    private ListView questions;
    /**
     * Tab to select once sections load, taken from the optional "position" argument; it defaults
     * to 0.
     */
    private int selectedPosition = 0;
    private List<FaqSectionWithFaqList> faqSections;

    public FAQTabsFragment() {
        super(R.layout.faq_tab);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.tabLayout);
        questions = view.findViewById(R.id.questions);
        List<Faq> faqs = new ArrayList<>();
        QuestionsAdapter adapter =
                new QuestionsAdapter(getContext(), R.id.questions, faqs);
        questions.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt("position", 0);
            questions.setSelection(selectedPosition);
        } else {
            selectedPosition = 0;
        }
        questions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            // item on listview click listener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                int tabPosition = tabLayout.getSelectedTabPosition();
                // Valid because the adapter holds exactly the selected section's faqs, so the row
                // position indexes that section's list.
                Faq item = faqSections.get(tabPosition).getFaqs().get(position);
                bundle.putString("id", item.getFaqId());
                bundle.putString("question", item.getQuestion());
                bundle.putString("answer", item.getAnswer());
                // Added over the current content with a back-stack entry, so Back removes the
                // answer and returns to this list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction().setReorderingAllowed(true)
                        .addToBackStack(null)
                        .add(R.id.fragment_container_view, FAQFragment.class, bundle)
                        .commit();
            }
        });

        // Show the questions of the selected section
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                adapter.clear();
                adapter.addAll(faqSections.get(tab.getPosition()).getFaqs());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        getFAQList();

    }

    private void getFAQList() {
        APIWrapper.getFAQList(response -> {
            List<FaqSectionWithFaqList> sections = response.getResult().getFaqSectionList();
            // Assigned before any tab is added: adding the first tab to an empty TabLayout selects
            // it, which runs onTabSelected and reads faqSections.
            faqSections = response.getResult().getFaqSectionList();
            for (FaqSectionWithFaqList section : sections) {
                tabLayout.addTab(tabLayout.newTab().setText(section.getSection().getTitle()));
            }
            // Selecting the stored tab runs the listener for it; when it is tab 0, already
            // selected on add, onTabReselected fires instead and the list keeps its content.
            tabLayout.getTabAt(selectedPosition).select();
            tabLayout.setScrollPosition(selectedPosition, 0f, true);
        });

    }
}
