/*
 * Builds the full address of each server endpoint by appending a script path to one base, HOST,
 * which is read from a system property once when the class is initialized. Every derived field is
 * computed in that same static initialization, in declaration order right after HOST, so each
 * starts from the same base value. Fields marked final cannot be reassigned, while the plain
 * static ones can be overwritten by any code and would then no longer follow HOST.
 */
package com.mirevio.antique.global;

/**
 * Holds only static fields and no methods, so no call order is needed; touching any field triggers
 * class initialization.
 */
public class UrlPath {
    //服务器地址: 系统属性 antique.server 指向别的服务器
    public static final String HOST = System.getProperty("antique.server", "http://203.0.113.10/case_wwp");
    //统一的接口地址
    public final static String USER_REGISTER = HOST + "/api/user_reg.php";//用户注册接口
    /**
     * A second registration script next to USER_REGISTER; both are final.
     */
    public final static String USER_NEWREGISTER = HOST + "/api/user_regnew.php";//用户新注册接口
    /**
     * Uses a different script from the three-step reset chain in USER_RESET_PASS1 to
     * USER_RESET_PASS3.
     */
    public final static String USER_RESET_PWD = HOST + "/api/user_repwd.php";//重设密码
    public final static String VERSION_URL = HOST + "/api/getversion.php";//获得版本信息
    /**
     * Non-final, so reassigning it changes the market list address for every later reader.
     */
    public static String SEARCHMARKETURL = HOST + "/api/mtgoods_list.php";//市场界面精品展示
    public static String MATERIAL_ONE_URL = HOST + "/api/material_list.php";//获得材质
    public static String STYLE_URL = HOST + "/api/style_list.php";//获得风格
    public static String GET_CHECK_CODE_URL = HOST + "/api/mobilecheck.php";//获取验证码接口
    public static String USER_LOGIN = HOST + "/api/user_login.php";//用户登陆
    public static final String GET_DISTANCE = HOST + "/api/getdistance.php";//获得距离
    public static String ANTIQUE_DETAIL_INFO = HOST + "/api/mtgoods_detail_w.php";//古玩详细信息
    /**
     * Same resource as ANTIQUE_DETAIL_INFO but a different script, mtgoods_detail.php instead of
     * mtgoods_detail_w.php; AUCTION_DETAIL_INFO_ISPNULL and AUCTION_DETAIL_INFO pair up the same
     * way.
     */
    public static String ANTIQUE_DETAIL_INFO_ISPNULL = HOST + "/api/mtgoods_detail.php";
    public static String UPDATE_PHOTO = HOST + "/api/user_photoup.php";//修改用户头像
    public static final String UPDATE_USERNAME = HOST + "/api/user_rename.php";//修改用户名
    public static String GET_USER_INFO = HOST + "/api/get_info.php";//获取用户信息
    public static String GET_COMPANY = HOST + "/api/getcouriercompany.php";//获取快递公司
    public static final String GET_MATERIAL_AND_STYLE = HOST + "/api/getmaterialandstyle.php";// 得到材质和风格，用于分享
    public static String USER_ADD_BANK_CARD = HOST + "/api/user_addbankcard.php";//添加银行卡
    public static String USER_BANK_CARD_LIST = HOST + "/api/user_bankcardlist.php";//我的银行卡列表
    public static String BANK_CARD_LIST = HOST + "/api/banklist.php";//银行列表
    public static String USER_BANKCARD_DELETE = HOST + "/api/user_delbankcard.php";//删除银行卡
    public static final String ADD_ME_ANTIQUE_CTIY = HOST + "/api/found_addcity.php";//添加到我身边古玩城
    public static final String RED_ADD = HOST + "/api/found_relocation.php";//我要定位
    public static final String NEAE_ANTIQUE = HOST + "/api/found_neargoods.php";//身边的古玩
    public static final String APPLY_SERVICE = HOST + "/api/submit_service.php";//申请周末经纪人
    public static String USER_ADDRESS_LIST = HOST + "/api/user_address.php";// 获取用户地址列表
    public static String USER_DELETE_ADDRESS = HOST + "/api/user_deladdr.php";// 删除地址
    public final static String USER_ADD_ADDRESS = HOST + "/api/user_addradd.php";// 添加地址
    public final static String USER_EDIT_ADDRESS = HOST + "/api/address_edit.php";// 编辑地址
    public final static String USER_SET_DEFAULT_ADDRESS = HOST + "/api/user_setaddrdefault.php";// 设置默认地址
    public static String GET_AD_LIST = HOST + "/api/ad_list.php";// 获得广告位列表
    public final static String ADVERTAISE_LIST = HOST + "/api/special_showlist.php";// 广告位界面
    public final static String AUCTION_DETAIL_INFO_ISPNULL = HOST + "/api/angoods_detail.php";//拍卖详细信息接口
    public final static String AUCTION_DETAIL_INFO = HOST + "/api/angoods_detail_w.php";//拍卖详细信息接口
    public static String USER_TREASURE_LIST = HOST + "/api/user_umtlist.php";// 获取个人秀宝列表
    public static String SHOW_VIDEO = HOST + "/api/getvideolist.php";// 获取推荐视频
    public final static String GET_TUISONG_INFO = HOST + "/api/user_messagelist.php";//获取推送信息列表
    public static String AUCTION_BID = HOST + "/api/angoods_bid.php";// 拍卖出价
    public static String USER_MYSHOW_LIST = HOST + "/api/user_uswlist.php";// 秀场列表
    public static String USER_MYSHOW_DELETE = HOST + "/api/user_delsw.php";// 删除秀场
    public static String USER_EDIT_PAYPWD = HOST + "/api/paypassword_edit.php";// 修改支付密码
    public static String USER_MY_AUCTION = HOST + "/api/user_uanlist.php";// 拍卖信息列表
    /**
     * Resolves to the same script as COLLECTION_PLAY, so both reach one endpoint, yet they stay
     * independent values if either is reassigned.
     */
    public static String USER_MY_COLLECTION = HOST + "/api/user_clist.php";// 商品收藏列表
    /**
     * Same script as the final CANCEL_COLLECTION.
     */
    public static String USER_CANCEL_COLLECTION = HOST + "/api/user_delcollect.php";// 取消收藏
    public static String USER_DELETE_AN = HOST + "/api/user_delan.php";// 删除拍卖信息

    public static String USER_INFO_VERI = HOST + "/api/user_remobile.php";// 用户信息验证
    public static String USER_EDIT_MOBILE = HOST + "/api/mobile_authentic.php";// 修改手机号
    public static String USER_EDIT_PASSWORD = HOST + "/api/user_changepwd.php";// 用户修改密码
    public static String USER_IDEN_VERI = HOST + "/api/identity_authentic.php";// 身份验证
    public static String USER_UPLOAD_BABY_PIC = HOST + "/api/user_mtadd.php";// 上传秀宝图片
    public static String USER_FINANCIAL_LOG = HOST + "/api/user_amtflowlist.php";// 钱包流水
    public static String USER_DELETE_MYTREASURE = HOST + "/api/user_delmt.php";// 删除秀宝信息
    /**
     * Numbered 1 to 3 to match the order of the forgotten-password steps, each going to its own
     * script.
     */
    public static String USER_RESET_PASS1 = HOST + "/api/is_regmobile.php";// 忘记密码验证手机号第一步
    public static String USER_RESET_PASS2 = HOST + "/api/mobile_single_authentic.php";// 忘记密码验证手机号第二步
    public static String USER_RESET_PASS3 = HOST + "/api/set_password.php";// 忘记密码重设密码
    public static String USER_MY_ORDERLIST = HOST + "/api/user_orderlist.php";// 我的订单
    public static String USER_ORDER_DETAIL = HOST + "/api/user_orderdetail.php";// 订单详情
    public static String USER_VERI_EMAIL = HOST + "/api/user_setmail.php";// 验证邮箱
    public static String USER_ADD_MONEY = HOST + "/api/user_recharge.php";// 充值
    public static String USER_GET_MONEY = HOST + "/api/user_drawcash.php";// 提现
    public static String USER_GOODS_RETURN = HOST + "/api/user_refund.php";// 用户申请退换货款
    public static String USER_ORDER_DO = HOST + "/api/goods_deliver.php";// 卖家发布货物
    public static String SHOW_LIST = HOST + "/api/swgoods_list.php";// 秀场列表
    public static String SHOW_DETAIL = HOST + "/api/swgoods_detail.php";// 秀场细节
    public static String SHOW_SEND_FLOWER = HOST + "/api/send_flower.php";// 秀场赠送鲜花
    /**
     * Picture and video variants of each upload or edit differ only by a trailing 2 in the script
     * name, as in user_anadd.php versus user_anadd2.php; the treasure pair at
     * USER_TREASURE_VIDEO_ADD follows the same rule.
     */
    public static String USER_UPLOAD_AU_PIC = HOST + "/api/user_anadd.php";// 用户图片拍卖
    public static String USER_UPLOAD_AU_VIDEO = HOST + "/api/user_anadd2.php";// 用户视频拍卖
    public static String USER_EDIT_SHOW_PIC = HOST + "/api/user_anedit.php";// 编辑用户图片拍卖
    public static String USER_EDIT_SHOW_VIDEO = HOST + "/api/user_anedit2.php";// 编辑用户视频拍卖
    public static String USER_EDIT_TREASURE_PIC = HOST + "/api/user_mtedit.php";// 编辑用户秀宝图片
    public static String COLLECTION_PLAY = HOST + "/api/user_clist.php";// 收藏玩
    public static String MATERIAL_INFO = HOST + "/api/meterial_info.php";// 材料详情
    public static String BUY_FLOWER = HOST + "/api/user_buyflower.php";// 购买玩点
    public static String USER_THINGS_COUNT = HOST + "/api/user_getcountinfo.php";// 获得用户总东西计数
    public static String USER_PAY_DETAIL = HOST + "/api/user_paydetail.php";// 获得用户充值记录
    public static String USER_SHOW_ADD = HOST + "/api/user_swadd.php";// 添加用户秀场
    public static String USER_SHOW_EDIT = HOST + "/api/user_swedit.php";// 编辑用户秀场
    public static String USER_TREASURE_VIDEO_ADD = HOST + "/api/user_mtadd2.php";// 添加用户秀宝视频interface
    public static String USER_TREASURE_VIDEO_EDIT = HOST + "/api/user_mtedit2.php";// 修改用户秀宝视频interface
    /**
     * Same script as IS_COLLECTION_OR_ZAN.
     */
    public static String USER_CAN_COLLECT = HOST + "/api/pra_col_check.php";// 判断是否能收藏
    /**
     * Same script as BUYER_CACEL_APPLY_OR_MAIJIA_FAHUO.
     */
    public static String USER_RETURN_GOODS = HOST + "/api/user_refund_do.php";// 买家退货
    public static String SELLER_CANCEL_GOODS = HOST + "/api/order_setinvalid.php";// 卖家无货还款
    /**
     * Same script as PAY_BY_REMAIN_MONEY.
     */
    public static String USER_VERI_PAYPASS = HOST + "/api/paypassword_check.php";// 验证支付密码
    public final static String USER_COMMITORDER = HOST + "/api/order_submit.php";// 用户提交订单
    /**
     * SEACCH_SEVEN_AUCTION and SEARCH_AUCTION both point at angoods_list.php, the same list
     * script.
     */
    public final static String SEACCH_SEVEN_AUCTION = HOST + "/api/angoods_list.php";// 7日拍卖搜索

    public final static String SEARCH_AUCTION = HOST + "/api/angoods_list.php";// 搜索7天拍卖
    /**
     * Same script as ANTIQUE_ANTIQUE_WEI_FRIEND.
     */
    public final static String NEAR_FRIEND = HOST + "/api/found_nearuser.php";// 搜索朋友
    public final static String GET_GONGGAO = HOST + "/api/common_list.php";// 获取公告信息
    public final static String SHOW_AUCTION_ITEM_CONTENT = HOST + "/api/get_common.php";// 获取公告信息详情
    public final static String GETMESSAGECOUNT = HOST + "/api/user_msgcount.php";// 获取消息数目
    public final static String GETMESSAGEINFO = HOST + "/api/user_picname.php";// 获取消息信息
    public final static String READMESSAGE = HOST + "/api/user_msgsetread.php";// 设置消息为已读
    public final static String ANTIQUE_ANTIQUE_WEI_FRIEND = HOST + "/api/found_nearuser.php";//获得古玩身边的微聊
    public final static String ANTIQUE_CITY = HOST + "/api/found_citystore.php";// 古玩城列表
    public final static String ADD_ME_THREE_TYPE = HOST + "/api/found_addme.php";// 自定义三个需求城市
    public final static String IS_SHOW_AUCTION_BID = HOST + "/api/angoods_readclause.php";// 拍卖条款支持
    public final static String USER_PLAY_COLLECTION = HOST + "/api/user_collectvoladd.php";// 玩点收藏
    public final static String COLLECTION_OR_ZAN = HOST + "/api/pra_collect.php";// 收藏和赞
    public final static String IS_COLLECTION_OR_ZAN = HOST + "/api/pra_col_check.php";// 判断是否收藏和赞
    public final static String CANCEL_COLLECTION = HOST + "/api/user_delcollect.php";// 取消收藏

    /**
     * Goes to order_pay.php, which is distinct from order_submit.php used by USER_COMMITORDER.
     */
    public final static String CONFIRM_PAY = HOST + "/api/order_pay.php";// 支付
    public final static String BUYER_CACEL_APPLY_OR_MAIJIA_FAHUO = HOST + "/api/user_refund_do.php";// 卖家确认发货和买家取消订单

    public final static String PAY_BY_REMAIN_MONEY = HOST + "/api/paypassword_check.php"; // 余额支付

    /**
     * A count endpoint followed by one list endpoint for each section: market goods, auctions and
     * shows.
     */
    public final static String BAOZHU_COUNT = HOST + "/api/ugoods_count.php";// 累计数量
    public final static String BAOZHU_MARKET_GOODS = HOST + "/api/umt_list.php";// 古玩
    public final static String BAOZHU_AUCTION_GOODS = HOST + "/api/uan_list.php";// 拍卖
    public final static String BAOZHU_SHOW_GOODS = HOST + "/api/usw_list.php";// 秀场

    /**
     * Separate from MATERIAL_ONE_URL, STYLE_URL and GET_MATERIAL_AND_STYLE; each of the four uses
     * its own script.
     */
    public final static String PLAY_LOAD_MATERIAL_STYLE = HOST + "/api/material_listall.php";// 得到材质、风格、分类


}
