/*
 * Feeds a ViewPager four fixed pages. The template page is a RadioGroup whose checks go to the
 * given listener. The other pages are centred white titles, taken by position from
 * navigation_titles.
 */
package com.evrarel.lonpic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.longphoto.texxt.compress.R;

/**
 * One page per step: 0 arrange, 1 template and border, 2 preview, 3 saved.
 */
public class NavigationPagerAdapter extends PagerAdapter {

    private final Context context;
    private final RadioGroup.OnCheckedChangeListener checkListener;
    //模板页保留，重新显示时保持选中项
    private RadioGroup templatePage;

    public NavigationPagerAdapter(Context context, RadioGroup.OnCheckedChangeListener checkListener) {
        this.context = context;
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position == 1) {
            // The template page is built and wired once, then reused. Adding it again relies on
            // destroyItem having removed it from the container first.
            if (templatePage == null) {
                templatePage = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.item_navigation_template, container, false);
                templatePage.setOnCheckedChangeListener(checkListener);
            }
            page = templatePage;
        } else {
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(0xFFFFFFFF);
            // The array needs at least four entries, because positions 0, 2 and 3 index it
            // directly.
            title.setText(context.getResources().getStringArray(R.array.navigation_titles)[position]);
            page = title;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, since instantiateItem returns the view.
        return view == object;
    }
}
