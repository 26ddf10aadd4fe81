/*
 * Plain int and String constants shared across the app. The only use shown is HISTORY_SEARCH in
 * HistorySearchMgr. Callers compare the int codes by equality, so any two codes that must be told
 * apart need different values.
 */
package com.zalvenex.commonlib.util;

public class Globalconfig {
    // 信息查询配置
    public static final String QX_CONFIG_FILE = "BenbenwuliuConfig";
    public static final String QX_SHOWICON = "QxShowIcon1";

    public static final int QX_ACTIVITY_HOME_RESULT = 0xABCD;
    public static final int QX_ACTIVITY_QUIT = 0xABCE;

    public static final int ACTIVITYINMODE_HORIZONTAL = 0;
    public static final int ACTIVITYINMODE_VERTICAL = 1;
    public static final String ACTIVITYINMODE = "ActivityInMode";

    public static final String ADDRESS_CHOOSE = "address_choose";
    public static final String DRIVER_CHOOSE = "driver_choose";

    // 通用Fragment请求
    public static final int LoadMore = 0x0000FFE1;
    /**
     * Aliases LoadMore, so code receiving 0xFFE1 cannot tell which of the two names was used.
     */
    public static final int QX_FRAGMENT_REQUESTCODE = LoadMore;

    // 图片选择
    public static final int QX_OPENALBUM = 0x0000EEE0;
    /**
     * Differs from QX_OPENALBUM, so album and camera results stay distinguishable.
     */
    public static final int QX_CAPTURE = 0x0000EEF0;

    // <brief 通用参数接收>
    public static final String ACTIVITY_PARAM = "activity_param";
    public static final String ACTIVITY_PARAM1 = "activity_param1";

    /**
     * These codes mix hex values 0xA1..0xAA and 0xB1..0xB6 with decimals 3..13, every value in
     * those ranges is taken and none collide, so a new code needs a value outside them.
     */
    public static final int WULIUBU_DELIVERY_DETAIL = 0xA1;
    public static final int COMPANY_DELIVERY_DETAIL = 0xB1;
    public static final int DRIVER_DELIVERY_DETAIL = 7;
    public static final int TOTAL_DELIVERY_DETAIL = 12;

    public static final int WULIUBU_DRIVER_SEARCH = 0xA2;
    public static final int WULIUBU_DRIVER_SEARCH_RESULT = 0xA3;

    public static final int COMPANY_WULIUBU_SEARCH = 0xB2;
    public static final int COMPANY_WULIUBU_SEARCH_RESULT = 0xB3;
    public static final int COMPANY_WULIUBU_DETAIL = 0xB4;
    public static final int COMPANY_WULIUBU_GOODS_POST = 0xB5;

    public static final int WULIUBU_FOLLOW_ENT = 0xA4;
    public static final int WULIUBU_MYWULIUBU_INFO = 0xA5;
    public static final int COMPANY_MYENT_INFO = 0xB6;
    public static final int WULIUBU_FIND_ENT = 0xA6;

    public static final int WULIUBU_FOLLOW_DRIVER = 0xA7;
    public static final int WULIUBU_FIND_DRIVER = 0xA8;

    public static final int WULIUBU_DRIVER_CHOOSE = 0xAA;

    public static final int DRIVER_MINE_PERSONINFO = 3;
    public static final int DRIVER_MINE_MESSAGE = 4;
    public static final int DRIVER_FIND_WULIUBU = 5;
    public static final int DRIVER_MINE_TRUCK = 6;

    public static final int WULIUBU_GOODS_TRANSFER = 0xA9;

    public static final int TOTAL_WULIUBU_DETAIL = 8;

    public static final int TOTAL_DRIVER_DETAIL = 9;

    public static final String DRIVER_MINE_TYPE = "driver_follow_type";

    public static final int DRIVER_FOLLOW_TYPE_WULIUBU = 1;

    public static final int DRIVER_FOLLOW_TYPE_GOODS = 2;

    public static final String BEN_BIND_ID = "ben_bind_id";

    public static final String GOODS_POST = "goods_post";

    public static final int TOTAL_ORDER_STATUS = 10;

    public static final int TOTAL_ENT_DETAIL = 13;

    public static final int TOTAL_GOODS_POST = 11;

    /**
     * HistorySearchMgr uses this one string as both the SharedPreferences file name and the key of
     * the JSON array stored in it.
     */
    public static final String HISTORY_SEARCH = "history_search";

    public static final String CONTENT_INPUT = "content_input";

    public static final String CONTENT_INPUT_PRICE = "content_input_price";

    public static final String CONTENT_INPUT_NORMAL = "content_input_normal";

    public static final String CONTENT_INPUT_NORMAL_TYPE = "content_input_normal_type";

    public static final String CONTENT_INPUT_NORMAL_TEXTLIMIT = "content_input_normal_limit";

    public static final String CONTENT_INPUT_COMMENT = "content_input_comment";
}
