package com.fentavik.activity;

/**
 * Detail page of a talent (the "rencaiexpert" search type); it is the expert page, collected
 * under type 11.
 */
public class TalentExpertDetailActivity extends ExpertDetailActivity {

    @Override
    protected int getCollectType() {
        return 11;
    }
}
