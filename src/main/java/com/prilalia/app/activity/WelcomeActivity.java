/*
 * Shows a three-page intro pager on first launch, and on later launches goes straight to the login
 * screen. onCreate reads a first-time flag from SharedPrefs. It then fills parallel arrays of
 * icons, titles, descriptions and layouts, all indexed by page position, which the inner pager
 * adapter reads when it builds each page. Changing page recolours the dot indicators and shows
 * next in place of skip on the last page. Either button calls launchHomeScreen, which clears the
 * flag so that the intro is not shown again.
 */
package com.prilalia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilalia.app.R;
import com.prilalia.app.component.SharedPrefs;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    Button btnSkip,btnNext;
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
ImageView iv_icon;
TextView tv_title;
TextView tv_description;
    private int[] layouts;
    private String[] titles;
    private String[] descriptions;
    private int[] icons;
    private SharedPrefs prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      context=this;
        prefs = new SharedPrefs(this);
        // The flag is cleared only in launchHomeScreen, so once either button has been used, every
        // later launch jumps straight to the login screen.
        if(!prefs.getIsFirstTime()){
            launchHomeScreen();
            finish();
        }

        setContentView(R.layout.activity_welcome);
        // These arrays run parallel to layouts. getCount uses layouts.length and instantiateItem
        // indexes all four arrays by the same position, so they must keep equal lengths.
        icons=new int[]{R.drawable.ic_intro_1,R.drawable.ic_intro_2,R.drawable.ic_intro_3};
        titles=new String[]{context.getString(R.string.intro_title_1),context.getString(R.string.intro_title_2),context.getString(R.string.intro_title_3)};
        descriptions=new String[]{context.getString(R.string.intro_description_1),context.getString(R.string.intro_description_2),context.getString(R.string.intro_description_3)};
        viewPager=findViewById(R.id.view_pager);
        dotsLayout=findViewById(R.id.layoutDots);
btnSkip=findViewById(R.id.skip);//-----for if you want to give skip button--If you not you can comment it
        btnNext=findViewById(R.id.next);
        // Page 0 is shown first, so next starts hidden; onPageSelected reveals it only on the last
        // page.
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(this); //-----for if you want to give next button--If you not you can comment it
        btnSkip.setOnClickListener(this);//-----for if you want to give skip button--If you not you can comment it

        //layouts of all demo slide
        layouts=new int[]{R.layout.layout_welcome_slide,R.layout.layout_welcome_slide,R.layout.layout_welcome_slide};

// The page-change listener is attached only after this, so the dot for the initial page 0 is
// highlighted here by hand.
setBottomDots(0);
        changeStatusBarColor();

myViewPagerAdapter=new MyViewPagerAdapter();
viewPager.setAdapter(myViewPagerAdapter);
viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }
    ViewPager.OnPageChangeListener viewPagerPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Example: with three layouts, index 2 is the last page, so page 2 shows next and
            // hides skip, while pages 0 and 1 show skip.
            setBottomDots(i);

            //show next button only on the last page
            if(i==layouts.length-1){

                btnNext.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.GONE);

            }else{
                btnNext.setVisibility(View.GONE);
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Every child of dotsLayout is cast to TextView. The dot at currentPage gets the darker grey
     * and all others the light grey; a page index with no matching dot leaves every dot light.
     */
    private void setBottomDots(int currentPage) {
        for (int i=0;i<dotsLayout.getChildCount();i++){
            TextView tv_dots=(TextView)dotsLayout.getChildAt(i);
            if(i==currentPage){
                tv_dots.setTextColor(context.getResources().getColor(R.color.colorGrey));


            }else{
                tv_dots.setTextColor(context.getResources().getColor(R.color.colorGreyLight));
            }
        }
    }

    /**
     * Clearing the flag before leaving makes the next onCreate skip the intro.
     */
    private void launchHomeScreen() {
        prefs.setIsFirstTime(false);
        startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
        finish();
    }

    private void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags lay the window out behind the status bar, and the second block below
            // makes the bar transparent so the slide shows through it.
            View decorView = getWindow().getDecorView();
            // Lay out content behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.TRANSPARENT);
}

    }

    @Override
    public void onClick(View view) {


        // Skip and next both end the intro the same way.
        switch (view.getId()){
            case R.id.next:
            case  R.id.skip:
                launchHomeScreen();
                break;

        }
    }

    /**
     * Reads the activity's arrays directly, so onCreate must fill them before setAdapter is
     * called.
     */
    public class MyViewPagerAdapter extends PagerAdapter{
        private LayoutInflater layoutInflater;
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
         layoutInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
         View view=layoutInflater.inflate(layouts[position],container,false);
            // iv_icon, tv_title and tv_description are activity fields that are overwritten on
            // each inflation, so they refer only to the page built most recently.
            iv_icon = view.findViewById(R.id.icon);
            tv_title = view.findViewById(R.id.title);
            tv_description = view.findViewById(R.id.description);
            iv_icon.setImageResource(icons[position]);
            tv_title.setText(titles[position]);
            tv_description.setText(descriptions[position]);
            // The adapter must add the page to the container itself and return it as the page key;
            // isViewFromObject then matches the page by identity.
            container.addView(view);

                return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view==o;
        }

        @Override
        public void destroyItem( ViewGroup container, int position,  Object object) {
            View view=(View)object;
            // Undoes the addView from instantiateItem when the pager drops a page.
            container.removeView(view);
        }
    }
}
