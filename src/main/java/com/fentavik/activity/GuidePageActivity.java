/*
 * First-run guide that pages through three images, the last of which shows a start button.
 * Pressing it records that the app has been opened, starts the main screen and closes the guide.
 */
package com.fentavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentavik.R;
import com.ky.syntask.utils.AppPrefs;

/**
 * First-run guide: a few pages to swipe through, the last with a start button. Starting marks
 * the guide as seen, so the splash screen goes straight to the main screen from then on.
 */
public class GuidePageActivity extends BaseActivity {
    /**
     * One page for each image, in this order; the page count and the last-page test both use its
     * length.
     */
    private final int[] pageImages = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
    private ViewPager viewPager;
    private TextView startButton;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide_page);
        startButton = (TextView) findViewById(R.id.tv_guide_start);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so a view matches its key by
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuidePageActivity.this);
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageResource(pageImages[position]);
                // The pager needs the view inside the container; destroyItem removes it again.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs only when the page changes, so the button's visibility on the first page comes from
        // the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The start button shows on the last page only.
                startButton.setVisibility(position == pageImages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterMainActivity();
            }
        });
    }

    private void enterMainActivity() {
        // The flag is saved before the main screen starts.
        AppPrefs.saveHasOpened(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing the guide keeps back from the main screen out of it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_page_activity);
        initViews();
    }
}
