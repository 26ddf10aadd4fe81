/*
 * Hosts one fragment chosen from the launching intent. The string extra under
 * Globalconfig.DRIVER_MINE_TYPE is turned into an int by Globalhelp.String2Int and matched against
 * the Globalconfig screen constants. The matching fragment class is then pushed into the
 * id_fragment container with a null parameter. Several constants share one fragment, so different
 * entry points open the same screen.
 */
package com.zalvenex.commonlib.ui;

import android.os.Bundle;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.ui.company.FragmentCompanyGoodsDetail;
import com.zalvenex.commonlib.ui.company.FragmentCompanyWuliubuDetail;
import com.zalvenex.commonlib.ui.company.FragmentWuliubuGoodsPost;
import com.zalvenex.commonlib.ui.driver.FragmentDriverMineFollowWuliubu;
import com.zalvenex.commonlib.ui.driver.FragmentDriverMineTruckInfo;
import com.zalvenex.commonlib.ui.wuliubu.FragmentDriverSearch;
import com.zalvenex.commonlib.ui.wuliubu.FragmentSearchDriverResult;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuFindEnt;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuGoodsDetail;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuInfo;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuMineFollowDriver;
import com.zalvenex.commonlib.ui.wuliubu.FragmentWuliubuMineFollowEnt;
import com.zalvenex.commonlib.util.Globalconfig;
import com.zalvenex.commonlib.util.Globalhelp;

// 通用Fragment容器，按 driver_follow_type 选择要显示的页面
public class ActivityCommon extends BenbenBaseActivity {

    /**
     * The layout has to be set before the push, because the pushed fragment goes into the
     * id_fragment view that this layout provides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_common);

        // Stays null when the converted type matches no case, and then the activity shows an empty
        // container.
        Class<?> fragment = null;
        // Case labels are compile-time constants and must all differ, so a new screen needs its
        // own unique Globalconfig value or must join an existing group of cases.
        switch (Globalhelp.String2Int(getIntent().getStringExtra(Globalconfig.DRIVER_MINE_TYPE))) {
            // Stacked labels like these fall through to one shared fragment; the same pattern
            // recurs for the find, driver search and other paired entries below.
            case Globalconfig.DRIVER_FOLLOW_TYPE_WULIUBU:
            case Globalconfig.COMPANY_WULIUBU_SEARCH_RESULT:
                fragment = FragmentDriverMineFollowWuliubu.class;
                break;
            case Globalconfig.DRIVER_MINE_PERSONINFO:
                fragment = FragmentMinePersonInfo.class;
                break;
            case Globalconfig.DRIVER_MINE_MESSAGE:
                fragment = FragmentMineMessage.class;
                break;
            // Both labels open FragmentFindWuliubu, so the driver entry and the company search
            // entry show the same screen.
            case Globalconfig.DRIVER_FIND_WULIUBU:
            case Globalconfig.COMPANY_WULIUBU_SEARCH:
                fragment = FragmentFindWuliubu.class;
                break;
            case Globalconfig.DRIVER_MINE_TRUCK:
                fragment = FragmentDriverMineTruckInfo.class;
                break;
            case Globalconfig.TOTAL_WULIUBU_DETAIL:
                fragment = FragmentWuliubuDetail.class;
                break;
            case Globalconfig.TOTAL_DRIVER_DETAIL:
                fragment = FragmentDriverDetail.class;
                break;
            case Globalconfig.TOTAL_ORDER_STATUS:
                fragment = FragmentMineOrderStatus.class;
                break;
            case Globalconfig.TOTAL_GOODS_POST:
                fragment = FragmentGoodsPost.class;
                break;
            case Globalconfig.TOTAL_DELIVERY_DETAIL:
                fragment = FragmentGoodsDetail.class;
                break;
            case Globalconfig.TOTAL_ENT_DETAIL:
                fragment = FragmentEntDetail.class;
                break;
            case Globalconfig.WULIUBU_DELIVERY_DETAIL:
                fragment = FragmentWuliubuGoodsDetail.class;
                break;
            // Both the search entry and the find entry open FragmentDriverSearch, while its
            // results use a separate type below.
            case Globalconfig.WULIUBU_DRIVER_SEARCH:
            case Globalconfig.WULIUBU_FIND_DRIVER:
                fragment = FragmentDriverSearch.class;
                break;
            case Globalconfig.WULIUBU_DRIVER_SEARCH_RESULT:
                fragment = FragmentSearchDriverResult.class;
                break;
            case Globalconfig.WULIUBU_FOLLOW_ENT:
                fragment = FragmentWuliubuMineFollowEnt.class;
                break;
            case Globalconfig.WULIUBU_FIND_ENT:
                fragment = FragmentWuliubuFindEnt.class;
                break;
            case Globalconfig.WULIUBU_MYWULIUBU_INFO:
                fragment = FragmentWuliubuInfo.class;
                break;
            case Globalconfig.WULIUBU_FOLLOW_DRIVER:
                fragment = FragmentWuliubuMineFollowDriver.class;
                break;
            case Globalconfig.WULIUBU_GOODS_TRANSFER:
                fragment = FragmentGoodsTransfer.class;
                break;
            case Globalconfig.WULIUBU_DRIVER_CHOOSE:
                fragment = FragmentHomeDriverChoose.class;
                break;
            case Globalconfig.COMPANY_DELIVERY_DETAIL:
                fragment = FragmentCompanyGoodsDetail.class;
                break;
            case Globalconfig.COMPANY_WULIUBU_DETAIL:
                fragment = FragmentCompanyWuliubuDetail.class;
                break;
            case Globalconfig.COMPANY_WULIUBU_GOODS_POST:
                fragment = FragmentWuliubuGoodsPost.class;
                break;
            case Globalconfig.COMPANY_MYENT_INFO:
                fragment = FragmentEnterpriseInfo.class;
                break;
        }
        // With an unmatched type nothing is pushed, and the activity stays on its bare layout.
        if (fragment != null) {
            pushFragmentToBackStack(fragment, null);
        }
    }

    /**
     * Names the id_fragment view of the layout set in onCreate as the container for pushed
     * fragments.
     */
    @Override
    protected int getFragmentContainerId() {
        return R.id.id_fragment;
    }
}
