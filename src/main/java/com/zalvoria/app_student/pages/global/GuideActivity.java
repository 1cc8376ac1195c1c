/*
 * Runs a full-screen, swipeable introduction with one page per image in pics, then hands off to
 * AppWelcomeActivity. onCreate inflates every page up front and gives them to GuidePagerAdapter.
 * Only the first page gets its background at inflation; the others get theirs when onPageSelected
 * reports them. The last page shows the login button, and its click starts the welcome screen and
 * finishes this activity. currentIndex is the only state kept between callbacks.
 */
package com.zalvoria.app_student.pages.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private GuidePagerAdapter vpAdapter;

    private List<View> views;

    // 引导图片资源
    private static final int pics[] = {R.drawable.loading_p1, R.drawable.loading_p2, R.drawable.loading_p3};

    // 当前引导索引位置
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);

        views = new ArrayList<View>();
        //添加图片（包括图片上要添加的按钮之类的）
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater mInflater = getLayoutInflater();
        // One page per image, so pics.length sets the page count and the highest valid index used
        // by setCurView, setCurDot and onPageSelected.
        for (int i = 0; i < pics.length; i++) {
            views.add(initView(mInflater, i));
        }

        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
        }

        // 绑定引导页面id
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // 初始化适配器
        vpAdapter = new GuidePagerAdapter(views);

        mViewPager.setAdapter(vpAdapter);
        // 绑定回调
        mViewPager.setOnPageChangeListener(this);
    }

    public View initView(LayoutInflater layoutInflater, int position) {
        View view = layoutInflater.inflate(R.layout.item_guide, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.linearLayout);
        // Only page 0 gets its image here because it is the page shown first; the other pages stay
        // blank until onPageSelected sets their background.
        if (position == 0){
            relativeLayout.setBackgroundResource(pics[position]);
        }
        return view;

    }
    /**
     * 设置当前的引导页
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored; with three images, only 0 to 2 move the pager.
        if (position < 0 || position >= pics.length) {
            return;
        }

        mViewPager.setCurrentItem(position);
    }

    /**
     * 设置当前引导页的小圆点
     */
    private void setCurDot(int positon) {
        // Records the last reported page in currentIndex and skips out-of-range or repeated
        // positions; no dot view is changed here.
        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
            return;
        }

        currentIndex = positon;
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {


    }


    @Override
    public void onPageSelected(int position) {
        // 设置底部小点选中状态
        setCurDot(position);
        // Both lookups go through the selected page's own view, since each inflated item has its
        // own button and layout under the same ids.
        Button btnToLogin = (Button) views.get(position).findViewById(R.id.btnToLogin);
        RelativeLayout relativeLayout = (RelativeLayout) views.get(position).findViewById(R.id.linearLayout);

        relativeLayout.setBackgroundResource(pics[position]);


        // The button appears only on the last page, which is position 2 with three images. Every
        // other page hides it with GONE, so it takes no space.
        if (position == views.size() - 1) {
            btnToLogin.setVisibility(View.VISIBLE);
        } else {

            btnToLogin.setVisibility(View.GONE);
        }
        // The listener is set again on every selection. The click opens the welcome screen, and
        // finish() removes the guide so Back does not return to it.
        btnToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GuideActivity.this, AppWelcomeActivity.class));
                finish();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view to carry its page index as an Integer tag, which then drives
        // both the pager and currentIndex.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
