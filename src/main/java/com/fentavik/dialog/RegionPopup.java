/*
 * A two-column popup for choosing a region. Tapping an area fills the right column with that
 * area's parts. Tapping a part closes the popup and reports the area index, the part index, and
 * the part's code and name. The static helpers children and names are shared with AddressDialog.
 * They turn Place lists into the name lists that ChoiceAdapter shows.
 */
package com.fentavik.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentavik.R;
import com.fentavik.utils.PlaceCacheUtil;
import com.fentavik.utils.PlaceCacheUtil.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a region from the cached places: an area on the left, then one of its parts on the
 * right, which closes the popup and reports the choice.
 */
public class RegionPopup extends PopupWindow {

    public interface RegionSelectListener {
        void onRegionSelected(int areaIndex, int subIndex, String subCode, String subName);
    }

    /**
     * Field initialisers run after the super call, so areas is set before the constructor builds
     * areaAdapter from it.
     */
    private final List<Place> areas = PlaceCacheUtil.getPlaces();
    private final ChoiceAdapter areaAdapter;
    private final ChoiceAdapter subAdapter;
    /**
     * -1 until an area is shown. The part list stays empty until then, so a part tap always has a
     * valid area.
     */
    private int areaIndex = -1;
    private RegionSelectListener listener;

    public RegionPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_region, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = getContentView();
        ListView areaList = (ListView) root.findViewById(R.id.lv_region_area);
        ListView subList = (ListView) root.findViewById(R.id.lv_region_sub);
        areaAdapter = new ChoiceAdapter(context, names(areas));
        subAdapter = new ChoiceAdapter(context, new ArrayList<String>());
        areaList.setAdapter(areaAdapter);
        subList.setAdapter(subAdapter);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showArea(position);
            }
        });
        subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marked before dismissing, so the row is already highlighted if the popup is
                // shown again.
                subAdapter.setSelected(position);
                // children is non-null here, because a null list shows no rows that could be
                // tapped.
                Place sub = areas.get(areaIndex).children.get(position);
                dismiss();
                if (listener != null) {
                    listener.onRegionSelected(areaIndex, position, sub.code, sub.name);
                }
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the region with this code, if the cached places hold it.
     */
    public void setSelectedRegion(String code, String name) {
        // Scans every area in order, and the first part whose code matches wins. Example: a code
        // held by the third part of the second area shows area 1 and marks row 2. A code that is
        // not found changes nothing.
        for (int a = 0; a < areas.size(); a++) {
            List<Place> subs = children(areas.get(a));
            for (int s = 0; s < subs.size(); s++) {
                if (subs.get(s).code != null && subs.get(s).code.equals(code)) {
                    showArea(a);
                    subAdapter.setSelected(s);
                    return;
                }
            }
        }
    }

    private void showArea(int index) {
        areaIndex = index;
        areaAdapter.setSelected(index);
        // setNames clears the part selection, so switching areas never keeps a highlight from
        // another area.
        subAdapter.setNames(names(children(areas.get(index))));
    }

    static List<Place> children(Place place) {
        // A null child list is treated as empty, so callers can iterate or index without a null
        // check.
        return place.children != null ? place.children : new ArrayList<Place>();
    }

    static List<String> names(List<Place> places) {
        // Index-aligned with places, so a row position in an adapter selects the Place at the same
        // position.
        List<String> names = new ArrayList<>();
        for (Place place : places) {
            names.add(place.name);
        }
        return names;
    }
}
