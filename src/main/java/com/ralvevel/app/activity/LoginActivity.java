/*
 * Login and register screen: two fragments are paged in a ViewPager, and TabLayout builds its tabs
 * from that pager, so swiping and tapping stay in step.
 */
package com.ralvevel.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvevel.app.R;
import com.ralvevel.app.adapter.MyPagerAdapter;
import com.ralvevel.app.base.BaseActivity;
import com.ralvevel.app.fragment.LoginFragment;
import com.ralvevel.app.fragment.RegisterFragment;
import com.ralvevel.library.utils.StatusBarUtil;

import java.util.ArrayList;

/**
 * 登录与注册
 */
public class LoginActivity extends BaseActivity {

    private TabLayout mTabLayout;                                   //TAB
    private ViewPager mViewPager;                                     //ViewPager

    /**
     * Filled once in onCreate and kept in the same order as titles, login first and register
     * second.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();                     //ViewPager数据源
    private String[] titles = new String[]{"登录", "注册"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusTrans(this);
        setContentView(R.layout.activity_login_layout);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        fragments.add(new LoginFragment());
        fragments.add(new RegisterFragment());

        // The pages are child fragments managed by this activity's support fragment manager.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);

        // Must run after setAdapter, because setupWithViewPager reads the pager's current adapter
        // to create the tabs.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
