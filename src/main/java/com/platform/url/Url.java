/*
 * Collects the server endpoints as string constants built once when the class loads. A base
 * address comes from the platform.server system property or a built-in default. The app path is
 * appended to it, and each endpoint field appends its action name to that path. Because every
 * value is computed during static initialisation, the property must be set before the class is
 * first touched. Setting it later, or reassigning server afterwards, leaves all derived strings
 * unchanged. Image links use a separate path with a query key that callers complete.
 */
package com.platform.url;

/**
 * Static fields initialise in textual order, so server must come before url, and url before every
 * endpoint. The compiler rejects an initialiser that names a later field by its simple name. The
 * fields are public and not final, so any caller can reassign one, and strings already built from
 * it keep the old value.
 */
public class Url {

    // 服务器地址：系统属性 platform.server（如 http://127.0.0.1:8080）可替换协议、主机和端口
    private static String server = System.getProperty("platform.server", "http://203.0.113.10:9090");
    /**
     * Base for every action endpoint. The trailing slash lets names append directly, e.g. loginUrl
     * becomes server followed by /zt_serve/app/login.
     */
    private static String url = server + "/zt_serve/app/";
    /**
     * Ends in the fileId query key, so callers append the id directly: an id of 42 yields server
     * followed by /zt_serve/imageShow?fileId=42. It sits outside the app path used by the other
     * endpoints.
     */
    public static String fileID = server + "/zt_serve/imageShow?fileId=";

    //    注册
    public static String registerUrl = url + "register";
    //    获取验证码
    public static String getVerificationCodeUrl = url + "getVerificationCode";
    //    忘记密码获取验证码
    public static String getForgetVerificationCodeUrl = url + "getForgetVerificationCode";
    //    登录
    public static String loginUrl = url + "login";
    //首页接口详情
    public static String homeDataUrl = url + "homeData";
//区域接口
    public static String getSeatDistrictsUrl = url + "getSeatDistricts";
//    圈子-探店-详情
    public static String findStoreDetailUrl = url + "findStoreDetail";
//    精品推荐
    public static String recommendStoreUrl = url + "recommendStore";
//    定位.附近商家
    public static String getNearbyShopUrl = url + "getNearbyShop";
//    查询会员信息
    public static String getUserRegUrl = url + "getUserReg";
//    商家详情
    public static String getStoreListShopUrl = url + "getStoreListShop";
//    商家收藏
    public static String addStoreCollectionUrl = url + "addStoreCollection";
//    预约下单
    public static String addBookedUrl = url+"addBooked";
//    查询收藏
    public static String getUserCollectionStoreUrl = url + "getUserCollectionStore";
//    取消收藏
    public static String delStoreCollectionUrl = url + "delStoreCollection";
//    修改个人信息
    public static String updateUserUrl = url + "updateUser";
//    订单查询
    public static String getBookedUrl = url + "getBooked";
//    修改密码
    public static String updatePasswordUrl = url + "updatePassword";
//    添加意见反馈
    public static String addFeedbackUrl = url + "addFeedback";
//    更新用户头像
    public static String updateUserImageUrl = url + "updateUserImage";
//    验证用户旧手机号
    public static String verifyPhoneUrl = url + "verifyPhone";
//    修改手机号
    public static String updateBindPhoneUrl = url + "updateBindPhone";
//    验证用户输入的旧验证码是否正确
    public static String checkVerificationCodeUrl = url + "checkVerificationCode";
//    随机获取验证码
    public static String getSmsCodeUrl = url + "getSmsCode";
//    订单评论
    public static String finishOrderCommentUrl = url + "finishOrderComment";
//    搜索
    public static String sorlSearchUrl = url + "sorlSearch";
//    热门搜索商家
    public static String hotSearchUrl = url + "hotSearch";
//    根据订单号查询确认下单信息
    public static String getComfirmBookedBySerialNumUrl = url + "getComfirmBookedBySerialNum";
//    支付接口
    public static String toPayUrl = url + "toPay";
//    查看订单详情
    public static String getBookedOrderByIdUrl = url + "getBookedOrderById";
//    查询所有订单
    public static String getUserInfoAllStatusOrderUrl = url + "getUserInfoAllStatusOrder";
//    退款
    public static String refundUrl = url + "refund";
//    根据订单标识照出订单把订单跟商家绑定查询
    public static String getUserInfoStatusOrderUrl = url + "getUserInfoStatusOrder";
//    根据用户标识查询所有退款订单
    public static String getUserInfoRefundListByUidUrl = url + "getUserInfoRefundListByUid";
//    根据退款订单标识查询订单详情
    public static String getRefundOrderByIdUrl = url + "getRefundOrderById";
//    获取根据订单信息查询订单信息详情(已完结订单)
    public static String getFinishOrderByIdUrl = url + "getFinishOrderById";
//    获取中心点附近的门店
    public static String mapNearbyStoreUrl = url + "mapNearbyStore";
//    历史活动
    public static String getHistoryActivityUrl = url + "getHistoryActivity";
//    第三方登录
    public static String thirdPartyLoginUrl = url + "thirdPartyLogin";
//    商家下面的商品
    public static String getStoreCommodityUrl = url + "getStoreCommodity";
//    快速支付
    public static String nowPayBookedUrl = url + "nowPayBooked";
//    账户钱支付
    public static String accountsPayUrl = url + "accountsPay";
//    查询用户评论列表
    public static String getCommentByUidUrl = url + "getCommentByUid";
//    用户钱包
    public static String userInfoWalletUrl = url + "userInfoWallet";
//    根据商家ID分页查询商家的评论列表
    public static String getStoreCommentByStoreIdUrl = url + "getStoreCommentByStoreId";
//    校验短信验证码接口
    public static String checkPhoneCodeUrl = url + "checkPhoneCode";
//    修改密码接口
    public static String phoneUpdatePasswordUrl = url + "phoneUpdatePassword";
//    版本升级
    public static String versionUpgradeUrl = url + "versionUpgrade";
//    获取热门城市名
    public static String getHotCityUrl = url + "getHotCity";
//    获取商家图片
    public static String getStoreImgUrl = url + "getStoreImg";
}
