/*
 * Province-then-city picker inflated into a container the caller gives. initUI builds both lists,
 * and showAddress sets the listener and shows the container. Tapping a city stores the pair in the
 * public fields, hides the container and calls the listener. The region data is read once from a
 * raw JSON resource into a static map, which ActivityAddressChoose also uses. Call initUI before
 * showAddress, and showAddress before any city tap.
 */
package com.zalvenex.commonlib.commonui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalvenex.commonlib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 省/市选择，显示在页面的 addressselect 容器中
public class SelectAddressView {
    /**
     * Shared by every instance and activity; assigned only by the first successful loadRegion
     * call.
     */
    private static Map<String, Map<String, List<String>>> sRegion;

    public View parentView;
    /**
     * Both names stay empty strings until a city is tapped.
     */
    public String mCurrentProviceName = "";
    public String mCurrentCityName = "";

    private Activity activity;
    private ListView cityList;
    /**
     * The province whose cities are on show, and those cities in list order; showCities sets the
     * two together, so a tap always reports a matching pair.
     */
    private String province;
    private List<String> cities;
    private SelectAddressViewListener listener;

    // 省 -> 市 -> 区县，按原顺序；数据在 res/raw/region.json
    public static Map<String, Map<String, List<String>>> loadRegion(Context context) {
        // Only the first call reads the resource; later calls return the cached map, even when
        // passed another Context.
        if (sRegion == null) {
            try {
                InputStream in = context.getResources().openRawResource(R.raw.region);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the resource in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                sRegion = JSON.parseObject(out.toString("UTF-8"),
                        new TypeReference<Map<String, Map<String, List<String>>>>() {}.getType(),
                        Feature.OrderedField);
            } catch (IOException e) {
                // A read failure becomes unchecked; sRegion stays null, so the next call tries
                // again.
                throw new RuntimeException(e);
            }
        }
        return sRegion;
    }

    public void initUI(View root, Activity activity) {
        this.activity = activity;
        parentView = root;
        LayoutInflater.from(activity).inflate(R.layout.view_select_address, (ViewGroup) root, true);
        final List<String> provinces = new ArrayList<String>(loadRegion(activity).keySet());
        ListView provinceList = (ListView) root.findViewById(R.id.address_province);
        provinceList.setAdapter(new ArrayAdapter<String>(activity, R.layout.view_text_item, provinces));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCities(provinces.get(position));
            }
        });
        cityList = (ListView) root.findViewById(R.id.address_city);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The province comes from the field that showCities set, not from the province
                // list's current position.
                mCurrentProviceName = province;
                mCurrentCityName = cities.get(position);
                parentView.setVisibility(View.GONE);
                // listener is null unless showAddress ran first.
                listener.onSelect(SelectAddressView.this);
            }
        });
        root.findViewById(R.id.address_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentView.setVisibility(View.GONE);
            }
        });
        // Pre-fills the city list with the first province; an empty region map would throw here.
        showCities(provinces.get(0));
    }

    public void showAddress(SelectAddressViewListener listener) {
        this.listener = listener;
        parentView.setVisibility(View.VISIBLE);
    }

    private void showCities(String province) {
        this.province = province;
        // Province names always come from this map's own keys, so the lookup finds them.
        cities = new ArrayList<String>(loadRegion(activity).get(province).keySet());
        cityList.setAdapter(new ArrayAdapter<String>(activity, R.layout.view_text_item, cities));
    }
}
