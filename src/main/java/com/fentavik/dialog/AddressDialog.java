/*
 * A three-column popup that narrows a place from province to city to area. The province column
 * comes from the place cache. Each pick replaces the lists of the columns below it and clears
 * their choices. The cities and areas fields hold the Place lists behind those columns, in the
 * same order as their adapters' names. setAddress replays the same picks in code to preselect a
 * stored address. Confirm reads whichever rows are selected.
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
 * Picks province, city and area from the cached places. Confirm reports the names chosen (an
 * empty string for a level left open) and closes the popup.
 */
public class AddressDialog extends PopupWindow {

    public interface OnAddressSelectListener {
        void onAddressSelected(String province, String city, String area);
    }

    /**
     * Field initialisers run right after the super call, so provinces is already set when the
     * constructor body builds the province adapter from it.
     */
    private final List<Place> provinces = PlaceCacheUtil.getPlaces();
    /**
     * Always the children of the selected province, index-aligned with cityAdapter's names, so a
     * row position picks the same Place.
     */
    private List<Place> cities = new ArrayList<>();
    private List<Place> areas = new ArrayList<>();
    private final ChoiceAdapter provinceAdapter;
    private final ChoiceAdapter cityAdapter;
    private final ChoiceAdapter areaAdapter;
    private OnAddressSelectListener listener;

    public AddressDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_address, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = getContentView();
        ListView provinceList = (ListView) root.findViewById(R.id.lv_province);
        ListView cityList = (ListView) root.findViewById(R.id.lv_city);
        ListView areaList = (ListView) root.findViewById(R.id.lv_area);
        provinceAdapter = new ChoiceAdapter(context, RegionPopup.names(provinces));
        cityAdapter = new ChoiceAdapter(context, new ArrayList<String>());
        areaAdapter = new ChoiceAdapter(context, new ArrayList<String>());
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        areaList.setAdapter(areaAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince(position);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position);
            }
        });
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setSelected(position);
            }
        });
        root.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a province is chosen but no city, so the listener gets that province's
                // name and two empty strings.
                dismiss();
                if (listener != null) {
                    listener.onAddressSelected(selectedName(provinceAdapter),
                            selectedName(cityAdapter), selectedName(areaAdapter));
                }
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the given names as chosen, level by level, as far as the cached places hold them.
     */
    public void setAddress(String province, String city, String area) {
        // Stops at the first level that is not found. Example: the province is found but the city
        // is not, so the province stays selected, its cities are listed, and no city or area is
        // marked.
        int p = indexOf(provinces, province);
        if (p < 0) {
            return;
        }
        selectProvince(p);
        int c = indexOf(cities, city);
        if (c < 0) {
            return;
        }
        selectCity(c);
        // An area that is not found gives -1, which leaves no area row selected.
        areaAdapter.setSelected(indexOf(areas, area));
    }

    /**
     * Replaces the city column and empties the area column. setNames also drops any old selection,
     * whose index could point at the wrong row or past the end.
     */
    private void selectProvince(int index) {
        provinceAdapter.setSelected(index);
        cities = RegionPopup.children(provinces.get(index));
        cityAdapter.setNames(RegionPopup.names(cities));
        areas = new ArrayList<>();
        areaAdapter.setNames(new ArrayList<String>());
    }

    private void selectCity(int index) {
        cityAdapter.setSelected(index);
        areas = RegionPopup.children(cities.get(index));
        areaAdapter.setNames(RegionPopup.names(areas));
    }

    /**
     * Exact, case-sensitive match; places with a null name are skipped, and a null name to look
     * for finds nothing.
     */
    private static int indexOf(List<Place> places, String name) {
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).name != null && places.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String selectedName(ChoiceAdapter adapter) {
        // An empty string stands for a level with nothing selected.
        return adapter.getSelected() >= 0 ? adapter.getItem(adapter.getSelected()) : "";
    }
}
