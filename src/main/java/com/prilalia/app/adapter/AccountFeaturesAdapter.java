package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.R;

import java.util.ArrayList;

/**
 * One non-clickable row per feature text, inflated from the given layout (TextView feature_text).
 */
public class AccountFeaturesAdapter extends RecyclerView.Adapter<AccountFeaturesAdapter.FeatureViewHolder> {

    Context mContext;
    ArrayList<String> features;
    int layoutResId;

    public AccountFeaturesAdapter(Context context, ArrayList<String> features, int layoutResId) {
        this.mContext = context;
        this.features = features;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new FeatureViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder featureViewHolder, int position) {
        featureViewHolder.featureText.setText(features.get(position));
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {

        TextView featureText;

        public FeatureViewHolder(View view) {
            super(view);
            featureText = view.findViewById(R.id.feature_text);
        }
    }
}
