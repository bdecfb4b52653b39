package common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the Search, History and Stalkers pages in a pager with a tab strip. All three pages
 * stay created, since their Process methods drop items while a page has no view.
 */
public class TabsCtrl extends LinearLayout {
    ViewPager viewpager;
    List<Fragment> fragments = new ArrayList<Fragment>();
    static final String[] TITLES = {"Search", "History", "Stalkers"};

    public TabsCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_tabs, this);
        if (isInEditMode()) return;

        App.Object.searchFrag = new SearchFragment();
        App.Object.historyFrag = new HistoryFragment();
        App.Object.stalkerFrag = new StalkerFragment();
        fragments.add(App.Object.searchFrag);
        fragments.add(App.Object.historyFrag);
        fragments.add(App.Object.stalkerFrag);

        viewpager = (ViewPager) v.findViewById(R.id.viewpager);
        // Two pages on each side of the current one: none of the three is ever destroyed.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new FragmentPagerAdapter(App.Object.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    /**
     * Shows the page of the given fragment (one of searchFrag, historyFrag, stalkerFrag).
     */
    public void SelectTab(Fragment f) {
        viewpager.setCurrentItem(fragments.indexOf(f));
    }
}
