/*
 * Lets the user pick a province, city and district from three linked lists and type a detail line,
 * then returns all four in one string array. mAddress holds the four slots and starts from the
 * caller's array when one is passed. Each list click sets its slot and clears the slots below it.
 * It then runs showCities, showDistricts and showSelected in that order, so the lower lists are
 * rebuilt from the region map and the summary text follows.
 */
package com.zalvenex.commonlib.commonui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 选择省/市/区县和详细地址，返回 address_choose = {省, 市, 区县, 详细地址}
public class ActivityAddressChoose extends BenbenBaseActivity {

    /**
     * Province to city to districts map shared with SelectAddressView.loadRegion; every list here
     * is built from its key sets.
     */
    Map<String, Map<String, List<String>>> mRegion;
    /**
     * Slots are 0 province, 1 city, 2 district and 3 detail; a caller's array needs at least four
     * entries because slot 3 is read and written.
     */
    String[] mAddress = new String[4];
    ListView mCityList, mDistrictList;
    TextView mSelected;
    EditText mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);
        findViewById(R.id.backbtn).setOnClickListener(this);
        findViewById(R.id.confirmbtn).setOnClickListener(this);

        mRegion = SelectAddressView.loadRegion(this);
        String[] address = getIntent().getStringArrayExtra(Globalconfig.ACTIVITY_PARAM1);
        if (address != null) {
            // Cloned so the clicks write into a separate array, not the one held by the launching
            // Intent.
            mAddress = address.clone();
        }
        mSelected = (TextView) findViewById(R.id.address_selected);
        mDetail = (EditText) findViewById(R.id.address_detail);
        mDetail.setText(Globalhelp.checkNull(mAddress[3]));

        final List<String> provinces = new ArrayList<String>(mRegion.keySet());
        ListView provinceList = (ListView) findViewById(R.id.address_province);
        provinceList.setAdapter(new ArrayAdapter<String>(this, R.layout.view_text_item, provinces));
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAddress[0] = provinces.get(position);
                // A new province makes any earlier city and district invalid, so both are cleared
                // before the lists are rebuilt.
                mAddress[1] = null;
                mAddress[2] = null;
                showCities();
            }
        });
        mCityList = (ListView) findViewById(R.id.address_city);
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city adapter is replaced whenever the province changes, so the name is read
                // from the clicked adapter.
                mAddress[1] = (String) parent.getItemAtPosition(position);
                mAddress[2] = null;
                showDistricts();
            }
        });
        mDistrictList = (ListView) findViewById(R.id.address_district);
        mDistrictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAddress[2] = (String) parent.getItemAtPosition(position);
                showSelected();
            }
        });
        // Fills the lists for a pre-filled address; with no province set, the lookups find nothing
        // and both lists start empty.
        showCities();
    }

    void showCities() {
        Map<String, List<String>> cities = mRegion.get(mAddress[0]);
        List<String> names = cities == null ? new ArrayList<String>() : new ArrayList<String>(cities.keySet());
        mCityList.setAdapter(new ArrayAdapter<String>(this, R.layout.view_text_item, names));
        showDistricts();
    }

    void showDistricts() {
        Map<String, List<String>> cities = mRegion.get(mAddress[0]);
        // Null when either level is missing, such as no province yet or a city that is not under
        // the chosen province.
        List<String> districts = cities == null ? null : cities.get(mAddress[1]);
        if (districts == null) {
            districts = new ArrayList<String>();
        }
        mDistrictList.setAdapter(new ArrayAdapter<String>(this, R.layout.view_text_item, districts));
        showSelected();
    }

    void showSelected() {
        // The levels are joined with no separator, e.g. A, B and C show as ABC.
        mSelected.setText(Globalhelp.checkNull(mAddress[0]) + Globalhelp.checkNull(mAddress[1]) + Globalhelp.checkNull(mAddress[2]));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.confirmbtn) {
            // The detail box is read only here, so typed text is kept only when the user confirms.
            mAddress[3] = mDetail.getText().toString();
            Intent intent = new Intent();
            // The caller's ACTIVITY_PARAM string is passed back unchanged alongside the address.
            intent.putExtra(Globalconfig.ACTIVITY_PARAM, getIntent().getStringExtra(Globalconfig.ACTIVITY_PARAM));
            intent.putExtra(Globalconfig.ADDRESS_CHOOSE, mAddress);
            activityOut(intent);
        }
    }
}
