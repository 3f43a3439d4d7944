/*
 * Hosts two child pages in a ViewPager and keeps them in step with a two-button RadioGroup.
 * onCreateView inflates the layout and hands it to init, which binds the views, builds the page
 * list and installs the adapter and a page listener. Swiping selects a page, and the listener
 * checks the matching button. Checking a button dims the other one and moves the pager. So
 * positions 0 and 1 must stay paired with goods_hall and goods_route in both switches.
 */
package com.dalrera.dt.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalrera.dt.R;
import com.dalrera.dt.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流fragment
 */

public class GoodsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    private RadioGroup goodsGroup;
    private RadioButton goodsHall, goodsRoute;
    private ViewPager vPager;

    /**
     * Holds the child pages in pager order: index 0 is a GoodsHallFragent and index 1 a
     * GoodsRouteFragmen, matching both radio switches.
     */
    private List<Fragment> fragmentList;
    private FragmentManager fm;
    private GoodsPagerAdapter mPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goods, container, false);

        init(view);

        return view;
    }

    private void init(View view){

        goodsGroup = (RadioGroup) view.findViewById(R.id.goods_group);
        goodsHall = (RadioButton) view.findViewById(R.id.goods_hall);
        goodsRoute = (RadioButton) view.findViewById(R.id.goods_route);

        vPager = (ViewPager) view.findViewById(R.id.vPager);

        goodsGroup.setOnCheckedChangeListener(this);

        // Builds the pages only when none exist or fewer than two do, so a recreated view reuses
        // the same instances.
        if(fragmentList == null || fragmentList.size() < 2){
            fragmentList = new ArrayList<>();
            fragmentList.add(new GoodsHallFragent());
            fragmentList.add(new GoodsRouteFragmen());
        }

        // Uses the child manager, so the pages belong to this fragment rather than to the hosting
        // activity.
        fm = getChildFragmentManager();
        mPagerAdapter = new GoodsPagerAdapter(fm);
        vPager.setAdapter(mPagerAdapter);

        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                switch (position){

                    case 0:
                        // Checking the button fires onCheckedChanged, which then asks the pager
                        // for the page that is already current.
                        goodsHall.setChecked(true);
                        break;
                    case 1:
                        goodsRoute.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {

        switch (i){

            //物流大厅
            case R.id.goods_hall:
                // The checked tab is drawn fully opaque and the other at half opacity.
                goodsHall.setAlpha(1.0f);
                goodsRoute.setAlpha(0.5f);
                vPager.setCurrentItem(0);
                break;
            //物流路线
            case R.id.goods_route:
                goodsHall.setAlpha(0.5f);
                goodsRoute.setAlpha(1.0f);
                vPager.setCurrentItem(1);
                break;

        }
    }

    public class GoodsPagerAdapter extends FragmentPagerAdapter{

        public GoodsPagerAdapter(FragmentManager fm){

            super(fm);

        }

        @Override
        public Fragment getItem(int position) {

            // Serves the instances built in init, so getItem never creates a new fragment.
            return fragmentList.get(position);

        }

        @Override
        public int getCount() {

            return fragmentList.size();

        }
    }

}
