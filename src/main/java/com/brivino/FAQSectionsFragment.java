/*
 * Fetches the FAQ sections through APIWrapper and lists their titles. Tapping a title adds an
 * FAQTabsFragment for that position on top of this one. The tap passes only the list position, so
 * the tabs fragment has to work out the section from the same ordering the list shows.
 */
package com.brivino;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivino.model.FaqSectionWithFaqList;

import java.util.ArrayList;
import java.util.List;

public class FAQSectionsFragment extends Fragment {

    private ListView sectionsListView;
    private List<FaqSectionWithFaqList> sectionsList;

    public FAQSectionsFragment() {
        super(R.layout.sections);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        sectionsListView = view.findViewById(R.id.listview);
        getFAQList();

        sectionsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle result = new Bundle();
                        result.putInt("position", position);
                        // add keeps this list underneath, and addToBackStack lets the back button
                        // return to it.
                        getActivity().getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                                .addToBackStack(null).add(R.id.fragment_container_view, FAQTabsFragment.class, result).commit();
                    }
                });
    }

    private void getFAQList() {
        APIWrapper.getFAQList(result -> {
            // The reply can arrive after the fragment has been detached; without a context the
            // adapter cannot be built, so the result is dropped.
            if (getContext() == null) {
                return;
            }
            List<String> sections = new ArrayList<>();
            // Titles are collected in server order, so a list position matches the index of its
            // section in sectionsList.
            List<FaqSectionWithFaqList> cloneList = result.getResult().getFaqSectionList();
            for (FaqSectionWithFaqList section : cloneList) {
                sections.add(section.getSection().getTitle());
            }
            sectionsList = cloneList;

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.section, sections);
            sectionsListView.setAdapter(adapter);

        });
    }
}
