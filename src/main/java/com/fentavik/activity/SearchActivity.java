/*
 * Runs a keyword search across eight result categories, each shown by its own SearchTypeFragment
 * page in a pager under a row of tappable category tabs. Submitting from the keyboard's search
 * action does four things: it stores the trimmed query, hands it to every fragment, reveals the
 * tab row and refreshes only the visible page. Choosing a tab later calls selectType, which
 * switches page and restores the submitted query in the box. Through syncKeywordToType, it then
 * refreshes that page only when keywordByType shows the page has not yet searched for the current
 * keyword. Tab positions, pager positions, fragment order and the icon array share one index.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.fentavik.R;
import com.fentavik.adapter.CollegeDetailPagerAdapter;
import com.fentavik.fragment.SearchTypeFragment;
import com.fentavik.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends SideTransitionBaseActivity {
    /**
     * Keys into keywordByType, one per pager page. They only label map entries and are separate
     * from the type strings passed to setSearchType.
     */
    private static String tecKey = "tec";
    private static String patentKey = "patent";
    private static String collegeKey = "college";
    private static String talentKey = "talent";
    private static String expertKey = "expert";
    private static String demandKey = "demand";
    private static String militaryCivilianKey = "militaryCivilianDemand";
    private static String serviceKey = "service";
    private NoScrollViewPager searchPager;
    private LinearLayout typeContainer;
    private HorizontalScrollView typeScrollView;
    private SearchTypeFragment tecFragment;
    private SearchTypeFragment patentFragment;
    private SearchTypeFragment collegeFragment;
    private SearchTypeFragment talentFragment;
    private SearchTypeFragment expertFragment;
    private SearchTypeFragment demandFragment;
    private SearchTypeFragment militaryCivilianFragment;
    private SearchTypeFragment serviceFragment;
    /**
     * Last submitted query, trimmed. It is empty until the first search action, and selectType
     * puts it back into the box.
     */
    private String keyword = "";
    /**
     * Keyword each page was last refreshed with, keyed by the page's key. A missing entry never
     * equals a String, so the first sync of any page always refreshes it.
     */
    private HashMap<String, String> keywordByType = new HashMap<>();
    /**
     * True while the search box holds no characters; the TextWatcher updates it on every edit.
     */
    private boolean keywordEmpty = true;
    private String initialKeyword = "";
    private String[] typeNames;
    private int currentType = 0;
    public EditText searchInput;
    private ImageView cancelButton;
    private LinearLayout preSearchLayout;
    /**
     * Icon for each tab position, in the same order as search_type_array. addTypeItems reads it by
     * tab index, so it needs at least as many entries as that array.
     */
    private int[] typeIcons;
    /**
     * Left and bottom edges of each tab view. They are filled on the first selectType and reused
     * for scrolling afterwards.
     */
    private ArrayList<TabBounds> tabBoundsList;

    public SearchActivity() {
        // Order matches the tab order: entry i is drawn on tab i.
        this.typeIcons = new int[]{R.drawable.ic_collect_result, R.drawable.ic_collect_transaction, R.drawable.ic_collect_college, R.drawable.ic_collect_talent, R.drawable.ic_collect_expert, R.drawable.ic_collect_demand, R.drawable.ic_collect_military_civilian, R.drawable.ic_collect_service, R.drawable.ic_collect_action, R.drawable.ic_collect_live};
        this.tabBoundsList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The extras bundle is absent when the activity is started without extras, so the lookup
        // is guarded.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            initialKeyword = b.getString(eventIdKey);
        }

        // The layout must be set before initViews, whose findViewById calls look views up in it.
        setContentView(R.layout.search_activity_layout);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        // Tab labels; their count decides how many tabs addTypeItems builds.
        this.typeNames = getResources().getStringArray(R.array.search_type_array);
        this.searchInput = (EditText) findViewById(R.id.etSearch);
        this.cancelButton = (ImageView) findViewById(R.id.cancel);
        this.preSearchLayout = (LinearLayout) findViewById(R.id.ll_search_pre_img);
        // The pre-search panel shows until a search is submitted; it is then swapped for the tab
        // row.
        this.preSearchLayout.setVisibility(View.VISIBLE);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is the IME search action
                if (actionId != 3) {
                    // Other editor actions are not consumed, so default handling still runs for
                    // them.
                    return false;
                }
                SearchActivity.this.hideKeyboard();
                String input = SearchActivity.this.searchInput.getText().toString().trim();
                // A blank or whitespace-only query shows a toast and leaves the previous keyword,
                // panel and results untouched. Returning true still consumes the action.
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show(SearchActivity.this, SearchActivity.this.getString(R.string.please_input_search_content));
                    return true;
                }
                SearchActivity.this.keyword = input;
                // The tab row stays hidden until the first successful search, so no tab can be
                // tapped before a keyword exists.
                SearchActivity.this.preSearchLayout.setVisibility(View.GONE);
                SearchActivity.this.typeContainer.setVisibility(View.VISIBLE);
                // Every fragment receives the keyword, but only the visible page is refreshed and
                // recorded below. The others refresh later, when syncKeywordToType finds their
                // stored keyword stale.
                SearchActivity.this.tecFragment.setKeyword(keyword);
                SearchActivity.this.patentFragment.setKeyword(keyword);
                SearchActivity.this.collegeFragment.setKeyword(keyword);
                SearchActivity.this.talentFragment.setKeyword(keyword);
                SearchActivity.this.expertFragment.setKeyword(keyword);
                SearchActivity.this.demandFragment.setKeyword(keyword);
                SearchActivity.this.militaryCivilianFragment.setKeyword(keyword);
                SearchActivity.this.serviceFragment.setKeyword(keyword);
                // The keyword is recorded for the current page here, so a later selectType on that
                // same page sees it as up to date and skips a second refresh.
                switch (SearchActivity.this.searchPager.getCurrentItem()) {
                    case 0:
                        SearchActivity.this.keywordByType.put(tecKey, SearchActivity.this.keyword);
                        SearchActivity.this.tecFragment.refresh();
                        break;
                    case 1:
                        SearchActivity.this.keywordByType.put(patentKey, SearchActivity.this.keyword);
                        SearchActivity.this.patentFragment.refresh();
                        break;
                    case 2:
                        SearchActivity.this.keywordByType.put(collegeKey, SearchActivity.this.keyword);
                        SearchActivity.this.collegeFragment.refresh();
                        break;
                    case 3:
                        SearchActivity.this.keywordByType.put(talentKey, SearchActivity.this.keyword);
                        SearchActivity.this.talentFragment.refresh();
                        break;
                    case 4:
                        SearchActivity.this.keywordByType.put(expertKey, SearchActivity.this.keyword);
                        SearchActivity.this.expertFragment.refresh();
                        break;
                    case 5:
                        SearchActivity.this.keywordByType.put(demandKey, SearchActivity.this.keyword);
                        SearchActivity.this.demandFragment.refresh();
                        break;
                    case 6:
                        SearchActivity.this.keywordByType.put(militaryCivilianKey, SearchActivity.this.keyword);
                        SearchActivity.this.militaryCivilianFragment.refresh();
                        break;
                    case 7:
                        SearchActivity.this.keywordByType.put(serviceKey, SearchActivity.this.keyword);
                        SearchActivity.this.serviceFragment.refresh();
                        break;
                }
                return true;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is checked, not the trimmed text, so a box holding only spaces sets
                // keywordEmpty to false.
                if (TextUtils.isEmpty(SearchActivity.this.searchInput.getText().toString())) {
                    SearchActivity.this.keywordEmpty = true;
                } else {
                    SearchActivity.this.keywordEmpty = false;
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is overridden in SideTransitionBaseActivity to play the theme's close
                // animation.
                SearchActivity.this.finish();
            }
        });
        this.typeContainer = (LinearLayout) findViewById(R.id.ll_search_type);
        // Hidden until the search action succeeds.
        this.typeContainer.setVisibility(View.GONE);
        this.typeScrollView = (HorizontalScrollView) findViewById(R.id.hs_search_type);
        this.searchPager = (NoScrollViewPager) findViewById(R.id.vp_search_viewpager);
        // Fragments are added in the same order as the tab labels and the switch cases, so pager
        // indexes 0 to 7 map to tec through service.
        ArrayList<Fragment> fragments = new ArrayList<>();
        this.tecFragment = new SearchTypeFragment();
        this.tecFragment.setSearchType("tec");
        this.patentFragment = new SearchTypeFragment();
        this.patentFragment.setSearchType("patent");
        this.collegeFragment = new SearchTypeFragment();
        this.collegeFragment.setSearchType("college");
        this.talentFragment = new SearchTypeFragment();
        this.talentFragment.setSearchType("rencaiexpert");
        this.expertFragment = new SearchTypeFragment();
        this.expertFragment.setSearchType("expert");
        this.demandFragment = new SearchTypeFragment();
        this.demandFragment.setSearchType("demand");
        this.militaryCivilianFragment = new SearchTypeFragment();
        this.militaryCivilianFragment.setSearchType("jmrh");
        this.serviceFragment = new SearchTypeFragment();
        this.serviceFragment.setSearchType("provider");
        fragments.add(this.tecFragment);
        fragments.add(this.patentFragment);
        fragments.add(this.collegeFragment);
        fragments.add(this.talentFragment);
        fragments.add(this.expertFragment);
        fragments.add(this.demandFragment);
        fragments.add(this.militaryCivilianFragment);
        fragments.add(this.serviceFragment);
        this.searchPager.setAdapter(new CollegeDetailPagerAdapter(getSupportFragmentManager(), fragments));
        this.searchPager.setNoScroll(true);
        // With eight pages, a limit of seven keeps every other page alive off screen, so no page
        // is torn down when another is shown.
        this.searchPager.setOffscreenPageLimit(7);
        // Runs after typeContainer is looked up, since the tab views are added into it.
        addTypeItems();
    }

    private void addTypeItems() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < this.typeNames.length; i++) {
            // Inflated without a parent. highlightTypeItem and recordTabBounds later cast each
            // child to LinearLayout, so the item layout's root must be one.
            View typeView = inflater.inflate(R.layout.search_type_item, null, false);
            TextView typeItemName = (TextView) typeView.findViewById(R.id.tv_search_type_item_name);
            ImageView typeItemImage = (ImageView) typeView.findViewById(R.id.iv_search_type_item_image);
            typeItemName.setText(this.typeNames[i]);
            // Labels longer than four characters get smaller text: a five-character label is set
            // to 10, a four-character one to 12.
            if (typeItemName.getText().toString().length() > 4) {
                typeItemName.setTextSize(10.0f);
            } else {
                typeItemName.setTextSize(12.0f);
            }
            typeItemImage.setImageResource(this.typeIcons[i]);
            // Tab 0 starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                typeView.setBackgroundResource(R.drawable.shape_gray_border_gray_bg_5dp);
            } else {
                typeView.setBackgroundResource(0);
            }
            // The tab index is stored as the view's tag, so the click handler can read it back and
            // pass it to selectType.
            typeView.setTag(Integer.valueOf(i));
            typeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int t = ((Integer) v.getTag()).intValue();
                    SearchActivity.this.selectType(t);
                }
            });
            this.typeContainer.addView(typeView);
        }
    }

    private void recordTabBounds() {
        // getLeft and getBottom give each tab's laid-out position relative to the tab row.
        int childCount = this.typeContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout itemView = (LinearLayout) this.typeContainer.getChildAt(i);
            TabBounds tabBounds = new TabBounds();
            tabBounds.left = itemView.getLeft();
            tabBounds.bottom = itemView.getBottom();
            this.tabBoundsList.add(tabBounds);
        }
    }

    /**
     * Hides the soft keyboard for the window of the focused view. HIDE_NOT_ALWAYS leaves it up if
     * it was explicitly forced open.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Gives only the tab at index the rounded gray background and clears the others. An index
     * outside the tab range clears every tab.
     */
    private void highlightTypeItem(int index) {
        int childCount = this.typeContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout itemView = (LinearLayout) this.typeContainer.getChildAt(i);
            if (i == index) {
                itemView.setBackgroundResource(R.drawable.shape_gray_border_gray_bg_5dp);
            } else {
                itemView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Switches to tab type by highlighting it, showing its page and restoring the last submitted
     * query in the box, which drops any unsubmitted edits. It then refreshes the page if its
     * keyword is stale and scrolls the tab row toward it.
     */
    public void selectType(int type) {
        highlightTypeItem(type);
        this.searchPager.setCurrentItem(type);
        this.searchInput.setText(this.keyword);
        syncKeywordToType(type);
        // Bounds are recorded on the first tab selection and not recorded again while the list
        // holds entries.
        if (this.tabBoundsList.size() <= 0) {
            recordTabBounds();
        }
        // Scrolls to half the tab's left edge: a tab whose left edge is at 400 pixels moves the
        // row to x 200.
        this.typeScrollView.scrollTo(this.tabBoundsList.get(type).left / 2, this.tabBoundsList.get(type).bottom);
    }

    /**
     * Refreshes the page at type only when its entry in keywordByType differs from keyword, then
     * records keyword. Example: after searching "solar" on page 0, selecting page 2 finds no
     * college entry, so it stores "solar" and refreshes. Returning to page 0 finds "solar" already
     * stored and does nothing. Indexes outside 0 to 7 are ignored.
     */
    public void syncKeywordToType(int type) {
        switch (type) {
            case 0:
                if (!this.keyword.equals(this.keywordByType.get(tecKey))) {
                    this.keywordByType.put(tecKey, this.keyword);
                    this.tecFragment.refresh();
                    return;
                }
                return;
            case 1:
                if (!this.keyword.equals(this.keywordByType.get(patentKey))) {
                    this.keywordByType.put(patentKey, this.keyword);
                    this.patentFragment.refresh();
                    return;
                }
                return;
            case 2:
                if (!this.keyword.equals(this.keywordByType.get(collegeKey))) {
                    this.keywordByType.put(collegeKey, this.keyword);
                    this.collegeFragment.refresh();
                    return;
                }
                return;
            case 3:
                if (!this.keyword.equals(this.keywordByType.get(talentKey))) {
                    this.keywordByType.put(talentKey, this.keyword);
                    this.talentFragment.refresh();
                    return;
                }
                return;
            case 4:
                if (!this.keyword.equals(this.keywordByType.get(expertKey))) {
                    this.keywordByType.put(expertKey, this.keyword);
                    this.expertFragment.refresh();
                    return;
                }
                return;
            case 5:
                if (!this.keyword.equals(this.keywordByType.get(demandKey))) {
                    this.keywordByType.put(demandKey, this.keyword);
                    this.demandFragment.refresh();
                    return;
                }
                return;
            case 6:
                if (!this.keyword.equals(this.keywordByType.get(militaryCivilianKey))) {
                    this.keywordByType.put(militaryCivilianKey, this.keyword);
                    this.militaryCivilianFragment.refresh();
                    return;
                }
                return;
            case 7:
                if (!this.keyword.equals(this.keywordByType.get(serviceKey))) {
                    this.keywordByType.put(serviceKey, this.keyword);
                    this.serviceFragment.refresh();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Horizontal position and bottom edge of one tab view within the tab row, as read by
     * recordTabBounds.
     */
    private class TabBounds {
        int left;
        int bottom;

        private TabBounds() {
        }
    }
}
