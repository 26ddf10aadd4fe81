/*
 * Lets the user fill in a shipping preference (origin, destination and goods type) and register
 * it. All input collects in one PreferenceParam. On each entry, onEnter may replace it with the
 * preference stored on the server. The two address cells open ActivityAddressChoose, and
 * onActivityResult writes the returned four-part address back. The goods-type dialog sets a type
 * code. updatePlace redraws the three cells from param, and the confirm button validates param and
 * sends it through registerPreference.
 */
package com.zalvenex.commonlib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.commonui.ActivityAddressChoose;
import com.zalvenex.commonlib.network.BenRequestHandler;
import com.zalvenex.commonlib.network.param.PreferenceParam;
import com.zalvenex.commonlib.util.Globalhelp;

import in.srain.cube.app.CubeFragment;

import java.util.ArrayList;

import vv.cc.tt.misc.ToastInstance;

public class FragmentGoodsBook extends CubeFragment implements View.OnClickListener {

    /**
     * Starts empty and is replaced whole when a stored preference loads, so choices made before
     * that response arrives are lost.
     */
    PreferenceParam param = new PreferenceParam();
    TextView mSendFrom, mSendTo, mGoodsType;
    Button rightBtn;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_book, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * The three cells share one layout with celltitle and cellcontent children; the content
     * TextViews are kept so that updatePlace and the dialog can write into them.
     */
    void initUI(View view) {
        view.findViewById(R.id.backbtn).setVisibility(View.GONE);
        view.findViewById(R.id.confirmbtn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.titlename)).setText("我要拉货");
        rightBtn = (Button) view.findViewById(R.id.confirmbtn);
        // The tag starts at "0" and becomes "1", along with the changed caption, once a stored
        // preference is loaded.
        rightBtn.setTag("0");
        view.findViewById(R.id.address_send).setOnClickListener(this);
        view.findViewById(R.id.address_recv).setOnClickListener(this);
        view.findViewById(R.id.goods_type).setOnClickListener(this);
        LinearLayout ll_sendfrom = (LinearLayout) view.findViewById(R.id.address_send);
        ((TextView) ll_sendfrom.findViewById(R.id.celltitle)).setText("出发地");
        mSendFrom = (TextView) ll_sendfrom.findViewById(R.id.cellcontent);
        LinearLayout ll_sendto = (LinearLayout) view.findViewById(R.id.address_recv);
        ((TextView) ll_sendto.findViewById(R.id.celltitle)).setText("目的地");
        mSendTo = (TextView) ll_sendto.findViewById(R.id.cellcontent);
        LinearLayout ll_type = (LinearLayout) view.findViewById(R.id.goods_type);
        ((TextView) ll_type.findViewById(R.id.celltitle)).setText("货物类型");
        mGoodsType = (TextView) ll_type.findViewById(R.id.cellcontent);
        Globalhelp.updateCellContentRight(ll_sendfrom, true);
        Globalhelp.updateCellContentRight(ll_sendto, true);
        Globalhelp.updateCellContentRight(ll_type, true);
    }

    @Override
    public void onEnter(Object data) {
        super.onEnter(data);
        // The stored preference is requested on every entry; only a non-null result without error
        // replaces param and redraws the cells, otherwise earlier input is kept.
        BenbenApplication.getInstance().benRequestManager.getMyPreference(new BenRequestHandler() {
            @Override
            public void onRequestEnd4Object(Object object, Exception exception) {
                if (exception == null && object != null) {
                    param = (PreferenceParam) object;
                    rightBtn.setText("修改");
                    rightBtn.setTag("1");
                    updatePlace();
                }
            }

            @Override
            public void onRequestEnd4Array(ArrayList array, Exception exception) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int resid = v.getId();

        if (resid == R.id.backbtn) {
            ((BenbenBaseActivity) this.getActivity()).onClick(v);
        }
        if (resid == R.id.confirmbtn) {
            // Validation stops at the first missing field, in the order origin, destination, goods
            // type; for the two addresses only the province is checked, and a type of 0 counts as
            // not chosen.
            if (Globalhelp.checkNull(param.getFromProvince()).length() == 0) {
                ToastInstance.ShowText("请选择出发地");
                return;
            }

            if (Globalhelp.checkNull(param.getToProvince()).length() == 0) {
                ToastInstance.ShowText("请选择目的地");
                return;
            }
            if (param.getPreferredType() == 0) {
                ToastInstance.ShowText("请选择货物类型");
                return;

            }
            ToastInstance.ShowLoading1();
            // On failure the loading indicator is hidden and no success message is shown.
            BenbenApplication.getInstance().benRequestManager.registerPreference(param, new BenRequestHandler() {
                @Override
                public void onRequestEnd4Object(Object object, Exception exception) {
                    ToastInstance.Hide();
                    if (exception == null) {
                        ToastInstance.ShowText("登记成功");
                    }
                }

                @Override
                public void onRequestEnd4Array(ArrayList array, Exception exception) {

                }
            });
        }

        if (resid == R.id.address_send) {
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            // "1" marks the origin cell and "2" the destination; the current address is passed in
            // province, city, district, name order, the same order onActivityResult reads back.
            intent.putExtra("activity_param", "1");
            String addressInfo[] = new String[]{param.getFromProvince(), param.getFromCity(), param.getFromDistrict(), param.getFromName()};
            intent.putExtra("activity_param1", addressInfo);
            ((BenbenBaseActivity) this.getActivity()).activityFragmentIn(this, intent);
        }
        if (resid == R.id.address_recv) {
            Intent intent = new Intent(getActivity(), ActivityAddressChoose.class);
            intent.putExtra("activity_param", "2");
            String addressInfo[] = new String[]{param.getToProvince(), param.getToCity(), param.getToDistrict(), param.getToName()};
            intent.putExtra("activity_param1", addressInfo);
            ((BenbenBaseActivity) this.getActivity()).activityFragmentIn(this, intent);
        }

        if (resid == R.id.goods_type) {
            new AlertDialog.Builder(getActivity()).setTitle("货物类型").setItems(R.array.goods_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] goods_type = getResources().getStringArray(R.array.goods_type);
                    mGoodsType.setText(goods_type[which]);
                    // Index 0 of the goods_type array maps to code 1 and every other index to code
                    // 2; updatePlace shows these codes with its own fixed labels.
                    param.setPreferredType(which == 0 ? 1 : 2);
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

    }

    void updatePlace() {
        // The four parts are joined with no separator, so parts "A", "B", "C", "D" display as
        // "ABCD".
        mSendFrom.setText(Globalhelp.checkNull(param.getFromProvince()) + Globalhelp.checkNull(param.getFromCity()) + Globalhelp.checkNull(param.getFromDistrict()) + Globalhelp.checkNull(param.getFromName()));
        mSendTo.setText(Globalhelp.checkNull(param.getToProvince()) + Globalhelp.checkNull(param.getToCity()) + Globalhelp.checkNull(param.getToDistrict()) + Globalhelp.checkNull(param.getToName()));
        // Codes other than 1 or 2, including 0, leave the goods-type text unchanged.
        switch (param.getPreferredType()) {
            case 1:
                mGoodsType.setText("普通");
                break;
            case 2:
                mGoodsType.setText("重货");
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result carrying address_choose is handled as an
        // address pick; the array must hold at least four entries.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringArrayExtra("address_choose") != null) {
            String[] address = data.getStringArrayExtra("address_choose");
            String sourceParam = data.getStringExtra("activity_param");
            // The picker is expected to echo activity_param back: "1", in any letter case, fills
            // the origin and any other value fills the destination; a null value drops the result
            // without calling super.
            if (sourceParam != null) {
                if (sourceParam.equalsIgnoreCase("1")) {
                    param.setFromProvince(address[0]);
                    param.setFromCity(address[1]);
                    param.setFromDistrict(address[2]);
                    param.setFromName(address[3]);
                } else {
                    param.setToProvince(address[0]);
                    param.setToCity(address[1]);
                    param.setToDistrict(address[2]);
                    param.setToName(address[3]);
                }
                // Redraws both address cells and the goods-type cell from param after the change.
                updatePlace();
            }
        } else {
            // Results that carry no address go to the base class.
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

}
