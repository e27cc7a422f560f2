/*
 * Shows all six platform figures from the home request on two inflated pages of three figures
 * each. The request has no parameters; on success each figure's number, title and unit go into the
 * page views, and a failure goes to the shared error handling.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.HomeResponse;
import com.fentavik.protocol.data.mode.HomeInfo;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;

import java.util.HashMap;

/**
 * All six platform figures of the home page at once (the home page flips through them three at a
 * time). They come from the same home request.
 */
public class PlatformDataActivity extends SideTransitionBaseActivity {
    /**
     * Holds the two figure pages that showData adds.
     */
    private LinearLayout dataLayout;

    private void loadPlatformData() {
        // The home request takes no parameters, so the map stays empty.
        HashMap<String, String> params = new HashMap<String, String>();
        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().homeUrl);
        request.setResponseClass(HomeResponse.class);
        request.setParams(params);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int code, KyException e, Bundle bundle) {
                dismissThreadDialog();
                if (code == 1) {
                    HomeResponse response = (HomeResponse) request.getResponse();
                    // A success without data leaves the layout empty.
                    if (response != null && response.data != null) {
                        showData(response.data);
                    }
                } else {
                    handleTaskError(code, e);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    /**
     * Fills one of the three number, title and unit slots on a page; the three ids pick the slot.
     */
    private void setData(View page, int numId, int titleId, int unitId, String num, String title, String unit) {
        ((TextView) page.findViewById(numId)).setText(num);
        ((TextView) page.findViewById(titleId)).setText(title);
        ((TextView) page.findViewById(unitId)).setText(unit);
    }

    /**
     * Same figures, formats and fallbacks as the home page: whole numbers except the contract
     * amount, "0" and a default title for a missing figure.
     */
    private void showData(HomeInfo data) {
        // Clears earlier pages so a repeat call does not stack pages.
        dataLayout.removeAllViews();
        View page = LayoutInflater.from(this).inflate(R.layout.home_data_layout, dataLayout, false);
        // %.0f rounds to a whole number, so 12.6 shows as "13"; a missing figure shows "0", the
        // default title and no unit.
        setData(page, R.id.tv_data_num1, R.id.tv_data_title1, R.id.tv_data_unit1,
                data.tec != null ? String.format("%.0f", data.tec.num) : "0",
                data.tec != null ? data.tec.title : getString(R.string.type_results),
                data.tec != null ? data.tec.unit : "");
        setData(page, R.id.tv_data_num2, R.id.tv_data_title2, R.id.tv_data_unit2,
                data.expert != null ? String.format("%.0f", data.expert.num) : "0",
                data.expert != null ? data.expert.title : getString(R.string.type_experts),
                data.expert != null ? data.expert.unit : "");
        setData(page, R.id.tv_data_num3, R.id.tv_data_title3, R.id.tv_data_unit3,
                data.univ != null ? String.format("%.0f", data.univ.num) : "0",
                data.univ != null ? data.univ.title : getString(R.string.type_colleges),
                data.univ != null ? data.univ.unit : "");
        dataLayout.addView(page);

        // Second page, filled in the same three slots of a fresh inflation of the same layout.
        page = LayoutInflater.from(this).inflate(R.layout.home_data_layout, dataLayout, false);
        setData(page, R.id.tv_data_num1, R.id.tv_data_title1, R.id.tv_data_unit1,
                data.gxdj != null ? String.format("%.0f", data.gxdj.num) : "0",
                data.gxdj != null ? data.gxdj.title : getString(R.string.demand_docking),
                data.gxdj != null ? data.gxdj.unit : "");
        setData(page, R.id.tv_data_num2, R.id.tv_data_title2, R.id.tv_data_unit2,
                data.htje != null ? "" + data.htje.num : "0",
                data.htje != null ? data.htje.title : getString(R.string.contract_amount),
                data.htje != null ? data.htje.unit : "");
        setData(page, R.id.tv_data_num3, R.id.tv_data_title3, R.id.tv_data_unit3,
                data.qyht != null ? String.format("%.0f", data.qyht.num) : "0",
                data.qyht != null ? data.qyht.title : getString(R.string.contract_signing),
                data.qyht != null ? data.qyht.unit : "");
        dataLayout.addView(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithBack(R.string.platform_data_title, R.layout.platform_data_activity, false, 0);
        dataLayout = (LinearLayout) findViewById(R.id.ll_platform_data);
        loadPlatformData();
    }
}
