/*
 * Lists the languages in LocalizationHelper.supportedLanguages and ticks the one whose key equals
 * Onemoney.lang. Each map entry pairs a language key with the string resource id of its display
 * name. Row order follows the map's entry-set iteration order, which the constructor copies once.
 * A tap hands the whole entry to the OnLanguageSelectedListener. The adapter itself never changes
 * Onemoney.lang, so the tick moves only when rows are bound again.
 */
package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.utils.LocalizationHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ChooseLanguageListAdapter extends RecyclerView.Adapter<ChooseLanguageListAdapter.LanguageItemViewHolder> {

    Context mContext;
    ArrayList<Map.Entry<String, Integer>> languages;
    OnLanguageSelectedListener onLangSelectedListener;

    public ChooseLanguageListAdapter(Context context, OnLanguageSelectedListener onLanguageSelectedListener) {
        this.mContext = context;
        Set<Map.Entry<String, Integer>> entries = LocalizationHelper.supportedLanguages.entrySet();
        // The copy fixes the order and size of the list, so later changes to supportedLanguages do
        // not reach this adapter.
        languages = new ArrayList<>(entries);
        onLangSelectedListener = onLanguageSelectedListener;
    }

    @NonNull
    @Override
    public LanguageItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_choose_language_list_item, viewGroup, false);
        return new LanguageItemViewHolder(view, onLangSelectedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageItemViewHolder languageItemViewHolder, int i) {

        // The entry's value is a string resource id and is resolved to the display name here.
        languageItemViewHolder.langTextView.setText(mContext.getResources().getString(languages.get(i).getValue()));
        if (languages.get(i).getKey().equals(Onemoney.lang)) {
            languageItemViewHolder.tickImageView.setVisibility(View.VISIBLE);
        } else {
            languageItemViewHolder.tickImageView.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class LanguageItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView tickImageView;
        TextView langTextView;
        OnLanguageSelectedListener onLanguageSelectedListener;

        public LanguageItemViewHolder(View view, OnLanguageSelectedListener onLanguageSelectedListener) {
            super(view);
            tickImageView = view.findViewById(R.id.selection_tick);
            langTextView = view.findViewById(R.id.lang_text);
            view.setOnClickListener(this);
            this.onLanguageSelectedListener = onLanguageSelectedListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, so the entry handed over
            // matches the tapped row even after the list has shifted.
            onLanguageSelectedListener.onSelectlanguage(languages.get(getAdapterPosition()));
        }
    }

    public interface OnLanguageSelectedListener {
        void onSelectlanguage(Map.Entry<String, Integer> language);
    }
}
