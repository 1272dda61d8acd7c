package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prilalia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages in addFragment order. getItem returns the added instances themselves, because the parent
 * fragments keep and call them directly.
 */
public class AccountsViewPagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    List<Fragment> fragmentList = new ArrayList<>();
    List<String> titleList = new ArrayList<>();

    public AccountsViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    /**
     * The tab's custom view; its text colour and indicator are set by the parent fragment.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_accounts_tab_item, null);
        TextView title = view.findViewById(R.id.accounts_tab_item);
        title.setText(titleList.get(position));
        return view;
    }
}
