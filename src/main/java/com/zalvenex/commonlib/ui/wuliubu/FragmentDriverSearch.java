/*
 * Shows a driver search form of four cells (origin, destination, cargo preference, driver
 * location) whose values live in one DriverSearchDetail. Each address cell opens
 * ActivityAddressChoose with a code of "1", "2" or "3" and the current address, and
 * onActivityResult uses the returned code to choose which address to set. The cargo preference
 * comes from a list dialog. After each change updateData rewrites all four cell texts from
 * searchDetail. The right button hands searchDetail to ActivityCommon through the application's
 * intentParam map under "activity_param", where FragmentSearchDriverResult reads it.
 */
package com.zalvenex.commonlib.ui.wuliubu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.datamodel.Address;
import com.zalvenex.commonlib.network.param.DriverSearchDetail;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

public class FragmentDriverSearch extends CubeFragment implements View.OnClickListener {
    LinearLayout ll_sendfrom;
    LinearLayout ll_sendto;
    LinearLayout ll_pianhao;
    LinearLayout ll_place;
    /**
     * The fragment's single search state, filled in cell by cell and passed on by the right
     * button.
     */
    DriverSearchDetail searchDetail = new DriverSearchDetail();

    /**
     * Returns null; the layout is inflated in the onCreateView override below.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_search, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_sendfrom = (LinearLayout) view.findViewById(R.id.sendfrom);
        ll_sendto = (LinearLayout) view.findViewById(R.id.sendto);
        ll_pianhao = (LinearLayout) view.findViewById(R.id.pianhao);
        ll_place = (LinearLayout) view.findViewById(R.id.place);

        Globalhelp.updateCellTitle(ll_sendfrom, "发货地");
        Globalhelp.updateCellTitle(ll_sendto, "收货地");
        Globalhelp.updateCellTitle(ll_pianhao, "拉货偏好");
        Globalhelp.updateCellTitle(ll_place, "所在地");

        Globalhelp.updateCellContentRight(ll_sendfrom, true);
        Globalhelp.updateCellContentRight(ll_sendto, true);
        Globalhelp.updateCellContentRight(ll_pianhao, true);
        Globalhelp.updateCellContentRight(ll_place, true);

        view.findViewById(R.id.backbtn).setOnClickListener(this);
        view.findViewById(R.id.rightbtn).setOnClickListener(this);
        ll_sendfrom.setOnClickListener(this);
        ll_sendto.setOnClickListener(this);
        ll_pianhao.setOnClickListener(this);
        ll_place.setOnClickListener(this);

        // Needs the four cell fields assigned above, since it writes the current searchDetail
        // values into them.
        updateData();
    }

    @Override
    public void onClick(View v) {
        // The id checks are separate ifs, and each view id matches at most one of them.
        int resid  = v.getId();
        if(resid == R.id.backbtn){
            ((BenbenBaseActivity)getActivity()).onClick(v);
        }
        if(resid == R.id.rightbtn){
            Intent intent = new Intent(getActivity(), ActivityCommon.class);
            // ActivityCommon gets the result-screen constant as a string extra; the search state
            // itself goes through the shared map, not the intent.
            intent.putExtra("driver_follow_type", String.valueOf(Globalconfig.WULIUBU_DRIVER_SEARCH_RESULT));
            BenbenApplication.getInstance().intentParam.put("activity_param", searchDetail);
            ((BenbenBaseActivity)getActivity()).activityIn(intent);
        }
        if(resid == R.id.sendfrom){
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // "1" marks the origin; onActivityResult reads a code under the same key from the
            // reply to pick the field to set.
            intent.putExtra("activity_param", "1");
            if(searchDetail.getFromAddress() != null) {
                // Order is province, city, district, name, the same order onActivityResult reads
                // from address_choose; it is left out while no origin has been chosen.
                String[] str = {searchDetail.getFromAddress().getProvince(), searchDetail.getFromAddress().getCity(),
                        searchDetail.getFromAddress().getDistrict(), searchDetail.getFromAddress().getName()};
                intent.putExtra("activity_param1", str);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid == R.id.sendto){
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // "2" marks the destination.
            intent.putExtra("activity_param", "2");
            if(searchDetail.getToAddress() != null) {
                String[] str = {searchDetail.getToAddress().getProvince(), searchDetail.getToAddress().getCity(),
                        searchDetail.getToAddress().getDistrict(), searchDetail.getToAddress().getName()};
                intent.putExtra("activity_param1", str);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

        if(resid == R.id.pianhao){
            new AlertDialog.Builder(getActivity()).setTitle("拉货偏好")
                    .setItems(
                            R.array.goods_type, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which){
                                                    FragmentDriverSearch.this.getResources().getStringArray(R.array.goods_type);
                                                    // Position 0 maps to 1 and any other position to 2;
                                                    // for example, which 0 gives 1, while which 1 or 2
                                                    // gives 2.
                                                    searchDetail.setPreferredType(which == 0 ? (short)1 : (short)2);
                                                    // Refreshes the cell text through
                                                    // Globalhelp.getPreferType before the dialog closes.
                                                    updateData();
                                                    dialog.dismiss();
                                                }
                                            }
                    )
                    .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            dialog.dismiss();
                        }
                    }).show();
        }
        if(resid == R.id.place){
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // "3" marks the driver location; onActivityResult sends every code other than "1" and
            // "2" there.
            intent.putExtra("activity_param", "3");
            if(searchDetail.getDriverLocation() != null) {
                String[] str = {searchDetail.getDriverLocation().getProvince(), searchDetail.getDriverLocation().getCity(),
                        searchDetail.getDriverLocation().getDistrict(), searchDetail.getDriverLocation().getName()};
                intent.putExtra("activity_param1", str);
            }
            ((BenbenBaseActivity)getActivity()).activityFragmentIn(this, intent);
        }

    }

    /**
     * Reads every shown value from searchDetail; addresses not yet chosen are passed to
     * Globalhelp.getAddressName as null.
     */
    void updateData(){
        Globalhelp.updateCellContent(ll_sendfrom, Globalhelp.getAddressName(searchDetail.getFromAddress()));
        Globalhelp.updateCellContent(ll_sendto, Globalhelp.getAddressName(searchDetail.getToAddress()));
        Globalhelp.updateCellContent(ll_pianhao, Globalhelp.getPreferType(searchDetail.getPreferredType()));
        Globalhelp.updateCellContent(ll_place, Globalhelp.getAddressName(searchDetail.getDriverLocation()));
    }

    /**
     * Handles only an OK result that carries an address_choose array, and everything else goes to
     * super; a reply without an activity_param code is dropped without reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == getActivity().RESULT_OK && data != null && data.getStringArrayExtra("address_choose") != null){
            String[] array = data.getStringArrayExtra("address_choose");
            String id = data.getStringExtra("activity_param");
            if(id != null) {
                Address address = new Address();
                // Expects at least four entries in province, city, district, name order; only the
                // name goes through checkNull.
                address.setProvince(array[0]);
                address.setCity(array[1]);
                address.setDistrict(array[2]);
                address.setName(Globalhelp.checkNull(array[3]));

                // Example: code "2" sets the destination, while "3" or any other value sets the
                // driver location.
                if (id.equalsIgnoreCase("1")) {
                    searchDetail.setFromAddress(address);
                }else if (id.equalsIgnoreCase("2")) {
                    searchDetail.setToAddress(address);
                }else {
                    searchDetail.setDriverLocation(address);
                }

                updateData();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
