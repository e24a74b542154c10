/*
 * ArrayAdapter over a list of Faq items; getView fills a single TextView for each row.
 */
package com.brivino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivino.model.Faq;

import java.util.List;

/**
 * The questions of one FAQ section, one row each, in the row layout of the section list.
 */
public class QuestionsAdapter extends ArrayAdapter<Faq> {

    public QuestionsAdapter(Context context, int resource, List<Faq> faqs) {
        super(context, resource, faqs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise the section layout is inflated, and its root must be
        // a TextView for the cast to hold.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.section, parent, false));
        row.setText(getItem(position).getQuestion());
        return row;
    }
}
