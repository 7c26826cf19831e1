package com.mirevio.antique.global;

public class UrlPath {
    //统一的接口地址
    public final static String USER_REGISTER = "http://203.0.113.10/case_wwp/api/user_reg.php";//用户注册接口
    public final static String USER_NEWREGISTER = "http://203.0.113.10/case_wwp/api/user_regnew.php";//用户新注册接口
    public final static String USER_RESET_PWD = "http://203.0.113.10/case_wwp/api/user_repwd.php";//重设密码
    public final static String VERSION_URL = "http://203.0.113.10/case_wwp/api/getversion.php";//获得版本信息
    public static String SEARCHMARKETURL = "http://203.0.113.10/case_wwp/api/mtgoods_list.php";//市场界面精品展示
    public static String MATERIAL_ONE_URL = "http://203.0.113.10/case_wwp/api/material_list.php";//获得材质
    public static String STYLE_URL = "http://203.0.113.10/case_wwp/api/style_list.php";//获得风格
    public static String GET_CHECK_CODE_URL = "http://203.0.113.10/case_wwp/api/mobilecheck.php";//获取验证码接口
    public static String USER_LOGIN = "http://203.0.113.10/case_wwp/api/user_login.php";//用户登陆
    public static final String GET_DISTANCE = "http://203.0.113.10/case_wwp/api/getdistance.php";//获得距离
    public static String ANTIQUE_DETAIL_INFO = "http://203.0.113.10/case_wwp/api/mtgoods_detail_w.php";//古玩详细信息
    public static String ANTIQUE_DETAIL_INFO_ISPNULL = "http://203.0.113.10/case_wwp/api/mtgoods_detail.php";
    public static String UPDATE_PHOTO = "http://203.0.113.10/case_wwp/api/user_photoup.php";//修改用户头像
    public static final String UPDATE_USERNAME = "http://203.0.113.10/case_wwp/api/user_rename.php";//修改用户名
    public static String GET_USER_INFO = "http://203.0.113.10/case_wwp/api/get_info.php";//获取用户信息
    public static String GET_COMPANY = "http://203.0.113.10/case_wwp/api/getcouriercompany.php";//获取快递公司
    public static final String GET_MATERIAL_AND_STYLE = "http://203.0.113.10/case_wwp/api/getmaterialandstyle.php";// 得到材质和风格，用于分享
    public static String USER_ADD_BANK_CARD = "http://203.0.113.10/case_wwp/api/user_addbankcard.php";//添加银行卡
    public static String USER_BANK_CARD_LIST = "http://203.0.113.10/case_wwp/api/user_bankcardlist.php";//我的银行卡列表
    public static String BANK_CARD_LIST = "http://203.0.113.10/case_wwp/api/banklist.php";//银行列表
    public static String USER_BANKCARD_DELETE = "http://203.0.113.10/case_wwp/api/user_delbankcard.php";//删除银行卡
    public static final String ADD_ME_ANTIQUE_CTIY = "http://203.0.113.10/case_wwp/api/found_addcity.php";//添加到我身边古玩城
    public static final String RED_ADD = "http://203.0.113.10/case_wwp/api/found_relocation.php";//我要定位
    public static final String NEAE_ANTIQUE = "http://203.0.113.10/case_wwp/api/found_neargoods.php";//身边的古玩
    public static final String APPLY_SERVICE = "http://203.0.113.10/case_wwp/api/submit_service.php";//申请周末经纪人
    public static String USER_ADDRESS_LIST = "http://203.0.113.10/case_wwp/api/user_address.php";// 获取用户地址列表
    public static String USER_DELETE_ADDRESS = "http://203.0.113.10/case_wwp/api/user_deladdr.php";// 删除地址
    public final static String USER_ADD_ADDRESS = "http://203.0.113.10/case_wwp/api/user_addradd.php";// 添加地址
    public final static String USER_EDIT_ADDRESS = "http://203.0.113.10/case_wwp/api/address_edit.php";// 编辑地址
    public final static String USER_SET_DEFAULT_ADDRESS = "http://203.0.113.10/case_wwp/api/user_setaddrdefault.php";// 设置默认地址
    public static String GET_AD_LIST = "http://203.0.113.10/case_wwp/api/ad_list.php";// 获得广告位列表
    public final static String ADVERTAISE_LIST = "http://203.0.113.10/case_wwp/api/special_showlist.php";// 广告位界面
    public final static String AUCTION_DETAIL_INFO_ISPNULL = "http://203.0.113.10/case_wwp/api/angoods_detail.php";//拍卖详细信息接口
    public final static String AUCTION_DETAIL_INFO = "http://203.0.113.10/case_wwp/api/angoods_detail_w.php";//拍卖详细信息接口
    public static String USER_TREASURE_LIST = "http://203.0.113.10/case_wwp/api/user_umtlist.php";// 获取个人秀宝列表
    public static String SHOW_VIDEO = "http://203.0.113.10/case_wwp/api/getvideolist.php";// 获取推荐视频
    public final static String GET_TUISONG_INFO = "http://203.0.113.10/case_wwp/api/user_messagelist.php";//获取推送信息列表
    public static String AUCTION_BID = "http://203.0.113.10/case_wwp/api/angoods_bid.php";// 拍卖出价
    public static String USER_MYSHOW_LIST = "http://203.0.113.10/case_wwp/api/user_uswlist.php";// 秀场列表
    public static String USER_MYSHOW_DELETE = "http://203.0.113.10/case_wwp/api/user_delsw.php";// 删除秀场
    public static String USER_EDIT_PAYPWD = "http://203.0.113.10/case_wwp/api/paypassword_edit.php";// 修改支付密码
    public static String USER_MY_AUCTION = "http://203.0.113.10/case_wwp/api/user_uanlist.php";// 拍卖信息列表
    public static String USER_MY_COLLECTION = "http://203.0.113.10/case_wwp/api/user_clist.php";// 商品收藏列表
    public static String USER_CANCEL_COLLECTION = "http://203.0.113.10/case_wwp/api/user_delcollect.php";// 取消收藏
    public static String USER_DELETE_AN = "http://203.0.113.10/case_wwp/api/user_delan.php";// 删除拍卖信息

    public static String USER_INFO_VERI = "http://203.0.113.10/case_wwp/api/user_remobile.php";// 用户信息验证
    public static String USER_EDIT_MOBILE = "http://203.0.113.10/case_wwp/api/mobile_authentic.php";// 修改手机号
    public static String USER_EDIT_PASSWORD = "http://203.0.113.10/case_wwp/api/user_changepwd.php";// 用户修改密码
    public static String USER_IDEN_VERI = "http://203.0.113.10/case_wwp/api/identity_authentic.php";// 身份验证
    public static String USER_UPLOAD_BABY_PIC = "http://203.0.113.10/case_wwp/api/user_mtadd.php";// 上传秀宝图片
    public static String USER_FINANCIAL_LOG = "http://203.0.113.10/case_wwp/api/user_amtflowlist.php";// 钱包流水
    public static String USER_DELETE_MYTREASURE = "http://203.0.113.10/case_wwp/api/user_delmt.php";// 删除秀宝信息
    public static String USER_RESET_PASS1 = "http://203.0.113.10/case_wwp/api/is_regmobile.php";// 忘记密码验证手机号第一步
    public static String USER_RESET_PASS2 = "http://203.0.113.10/case_wwp/api/mobile_single_authentic.php";// 忘记密码验证手机号第二步
    public static String USER_RESET_PASS3 = "http://203.0.113.10/case_wwp/api/set_password.php";// 忘记密码重设密码
    public static String USER_MY_ORDERLIST = "http://203.0.113.10/case_wwp/api/user_orderlist.php";// 我的订单
    public static String USER_ORDER_DETAIL = "http://203.0.113.10/case_wwp/api/user_orderdetail.php";// 订单详情
    public static String USER_VERI_EMAIL = "http://203.0.113.10/case_wwp/api/user_setmail.php";// 验证邮箱
    public static String USER_ADD_MONEY = "http://203.0.113.10/case_wwp/api/user_recharge.php";// 充值
    public static String USER_GET_MONEY = "http://203.0.113.10/case_wwp/api/user_drawcash.php";// 提现
    public static String USER_GOODS_RETURN = "http://203.0.113.10/case_wwp/api/user_refund.php";// 用户申请退换货款
    public static String USER_ORDER_DO = "http://203.0.113.10/case_wwp/api/goods_deliver.php";// 卖家发布货物
    public static String SHOW_LIST = "http://203.0.113.10/case_wwp/api/swgoods_list.php";// 秀场列表
    public static String SHOW_DETAIL = "http://203.0.113.10/case_wwp/api/swgoods_detail.php";// 秀场细节
    public static String SHOW_SEND_FLOWER = "http://203.0.113.10/case_wwp/api/send_flower.php";// 秀场赠送鲜花
    public static String USER_UPLOAD_AU_PIC = "http://203.0.113.10/case_wwp/api/user_anadd.php";// 用户图片拍卖
    public static String USER_UPLOAD_AU_VIDEO = "http://203.0.113.10/case_wwp/api/user_anadd2.php";// 用户视频拍卖
    public static String USER_EDIT_SHOW_PIC = "http://203.0.113.10/case_wwp/api/user_anedit.php";// 编辑用户图片拍卖
    public static String USER_EDIT_SHOW_VIDEO = "http://203.0.113.10/case_wwp/api/user_anedit2.php";// 编辑用户视频拍卖
    public static String USER_EDIT_TREASURE_PIC = "http://203.0.113.10/case_wwp/api/user_mtedit.php";// 编辑用户秀宝图片
    public static String COLLECTION_PLAY = "http://203.0.113.10/case_wwp/api/user_clist.php";// 收藏玩
    public static String MATERIAL_INFO = "http://203.0.113.10/case_wwp/api/meterial_info.php";// 材料详情
    public static String BUY_FLOWER = "http://203.0.113.10/case_wwp/api/user_buyflower.php";// 购买玩点
    public static String USER_THINGS_COUNT = "http://203.0.113.10/case_wwp/api/user_getcountinfo.php";// 获得用户总东西计数
    public static String USER_PAY_DETAIL = "http://203.0.113.10/case_wwp/api/user_paydetail.php";// 获得用户充值记录
    public static String USER_SHOW_ADD = "http://203.0.113.10/case_wwp/api/user_swadd.php";// 添加用户秀场
    public static String USER_SHOW_EDIT = "http://203.0.113.10/case_wwp/api/user_swedit.php";// 编辑用户秀场
    public static String USER_TREASURE_VIDEO_ADD = "http://203.0.113.10/case_wwp/api/user_mtadd2.php";// 添加用户秀宝视频interface
    public static String USER_TREASURE_VIDEO_EDIT = "http://203.0.113.10/case_wwp/api/user_mtedit2.php";// 修改用户秀宝视频interface
    public static String USER_CAN_COLLECT = "http://203.0.113.10/case_wwp/api/pra_col_check.php";// 判断是否能收藏
    public static String USER_RETURN_GOODS = "http://203.0.113.10/case_wwp/api/user_refund_do.php";// 买家退货
    public static String SELLER_CANCEL_GOODS = "http://203.0.113.10/case_wwp/api/order_setinvalid.php";// 卖家无货还款
    public static String USER_VERI_PAYPASS = "http://203.0.113.10/case_wwp/api/paypassword_check.php";// 验证支付密码
    public final static String USER_COMMITORDER = "http://203.0.113.10/case_wwp/api/order_submit.php";// 用户提交订单
    public final static String SEACCH_SEVEN_AUCTION = "http://203.0.113.10/case_wwp/api/angoods_list.php";// 7日拍卖搜索

    public final static String SEARCH_AUCTION = "http://203.0.113.10/case_wwp/api/angoods_list.php";// 搜索7天拍卖
    public final static String NEAR_FRIEND = "http://203.0.113.10/case_wwp/api/found_nearuser.php";// 搜索朋友
    public final static String GET_GONGGAO = "http://203.0.113.10/case_wwp/api/common_list.php";// 获取公告信息
    public final static String SHOW_AUCTION_ITEM_CONTENT = "http://203.0.113.10/case_wwp/api/get_common.php";// 获取公告信息详情
    public final static String GETMESSAGECOUNT = "http://203.0.113.10/case_wwp/api/user_msgcount.php";// 获取消息数目
    public final static String GETMESSAGEINFO = "http://203.0.113.10/case_wwp/api/user_picname.php";// 获取消息信息
    public final static String READMESSAGE = "http://203.0.113.10/case_wwp/api/user_msgsetread.php";// 设置消息为已读
    public final static String ANTIQUE_ANTIQUE_WEI_FRIEND = "http://203.0.113.10/case_wwp/api/found_nearuser.php";//获得古玩身边的微聊
    public final static String ANTIQUE_CITY = "http://203.0.113.10/case_wwp/api/found_citystore.php";// 古玩城列表
    public final static String ADD_ME_THREE_TYPE = "http://203.0.113.10/case_wwp/api/found_addme.php";// 自定义三个需求城市
    public final static String IS_SHOW_AUCTION_BID = "http://203.0.113.10/case_wwp/api/angoods_readclause.php";// 拍卖条款支持
    public final static String USER_PLAY_COLLECTION = "http://203.0.113.10/case_wwp/api/user_collectvoladd.php";// 玩点收藏
    public final static String COLLECTION_OR_ZAN = "http://203.0.113.10/case_wwp/api/pra_collect.php";// 收藏和赞
    public final static String IS_COLLECTION_OR_ZAN = "http://203.0.113.10/case_wwp/api/pra_col_check.php";// 判断是否收藏和赞
    public final static String CANCEL_COLLECTION = "http://203.0.113.10/case_wwp/api/user_delcollect.php";// 取消收藏

    public final static String CONFIRM_PAY = "http://203.0.113.10/case_wwp/api/order_pay.php";// 支付
    public final static String BUYER_CACEL_APPLY_OR_MAIJIA_FAHUO = "http://203.0.113.10/case_wwp/api/user_refund_do.php";// 卖家确认发货和买家取消订单

    public final static String PAY_BY_REMAIN_MONEY = "http://203.0.113.10/case_wwp/api/paypassword_check.php"; // 余额支付

    public final static String BAOZHU_COUNT = "http://203.0.113.10/case_wwp/api/ugoods_count.php";// 累计数量
    public final static String BAOZHU_MARKET_GOODS = "http://203.0.113.10/case_wwp/api/umt_list.php";// 古玩
    public final static String BAOZHU_AUCTION_GOODS = "http://203.0.113.10/case_wwp/api/uan_list.php";// 拍卖
    public final static String BAOZHU_SHOW_GOODS = "http://203.0.113.10/case_wwp/api/usw_list.php";// 秀场

    public final static String PLAY_LOAD_MATERIAL_STYLE = "http://203.0.113.10/case_wwp/api/material_listall.php";// 得到材质、风格、分类


}
