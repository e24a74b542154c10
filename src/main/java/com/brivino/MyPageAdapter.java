/*
 * Pager adapter over a list of FAQ sections, reporting one page per section.
 */
package com.brivino;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.brivino.model.FaqSectionWithFaqList;

import java.util.List;

public class MyPageAdapter extends PagerAdapter {
    private List<FaqSectionWithFaqList> faqList;

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return faqList == null ? 0 : faqList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return false;
    }
}
