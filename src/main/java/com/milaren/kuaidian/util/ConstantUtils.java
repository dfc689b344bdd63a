/*
 * String constants shared across the app: a log tag, a test base address and a production base
 * address, the preferences file name, and request path fragments. APP_PREF is the file name
 * CommonUtils passes to PreferenceUtils for every login and user key, so renaming it would leave
 * sessions saved under the old name unread. Each path begins with "/" and carries no host. Path
 * case is kept exactly as listed, and both "/Supplier/..." and "/supplier/..." appear, so changing
 * the case changes the path text.
 */
package com.milaren.kuaidian.util;

/***
 * 常量
 */
public class ConstantUtils {

    /***
     * 请求标识
     */
    public static final String TAG = "KuaiDian";

    // 请求前缀
    public final static String HTTP_TITLE_TEST = "https://api-test.shop.example";  // 内测
    /**
     * This is the production base, paired with HTTP_TITLE_TEST above. Neither base ends with "/",
     * while every path below starts with one, so simply joining a base and a path, as in
     * HTTP_TITLE + Login, gives exactly one separator.
     */
    public final static String HTTP_TITLE = "https://api.shop.example";  // 正式

    /***
     * 全局文件名
     */
    public final static String APP_PREF = "AppPref";

    /***
     * 获取短信验证码
     */
    public final static String GetSmsCode = "/user/send_sms_code";

    /***
     * 获取是否注册手机信息
     */
    public final static String GetUserRegisterPhoneInfo = "/user/check_register_phone";

    /***
     * 验证短信验证码
     */
    public final static String CheckSmsCode = "/user/check_sms_code";

    /***
     * 注册 用户注册（有邀请码）
     */
    public final static String RegisterWithInvitationCode = "/user/register_with_invitation_code";

    /***
     * 注册 用户注册
     */
    public final static String RegisterWithShopCode = "/user/register_user";

    /***
     * 登陆
     */
    public final static String Login = "/user/login";

    /***
     * 重置密码
     */
    public final static String ResetPsw = "/user/reset_password";

    /***
     * 发送找回密码短信验证码
     */
    public final static String SendFindPswCode = "/user/send_find_password_sms_code";

    /***
     * 通过验证码修改密码
     */
    public final static String RenamePswVerifyCode = "/user/rename_password_by_verify_code";

    /***
     * 上传图片
     */
    public final static String UploadImage = "/upload/upload_image";

    /***
     * 平台商品列表
     */
    public final static String GetAllGoods2 = "/spl_product/get_spl_product_list";

    /***
     * 获取分销市场广告列表
     */
    public final static String GetAllBanners = "/spl_product/get_distribution_markets_banner_list";

    /***
     * 编辑商品售价
     */
    public final static String EditSplProductPrice = "/spl_product/customize_spl_product_price";

    /***
     * 获取商品信息（含自定义价格）
     */
    public final static String GetSplProductInfo = "/spl_product/get_spl_product_info_for_customize_price";

    /***
     * 上架商品到店铺
     */
    public final static String AddGoodsToStore = "/spl_product/shelve_spl_product";

    /***
     * 从店铺下架商品
     */
    public final static String OffGoodsFromStore = "/spl_product/unshelve_spl_product";

    /***
     * 获取第一级分类信息
     */
    public final static String GetFirstCategory2 = "/spl_product/get_first_category_list";

    /***
     * 获取指定一级分类下的全部二级分类信息
     */
    public final static String GetSecondCategory2 = "/spl_product/get_secondary_category_list";

    /***
     * 获取待上架一级分类下的二级分类列表
     */
    public final static String GetAllSecondCategory = "/spl_product/get_secondary_category_list_for_shelve_spl_product";

    /**
     * 获取商品详情
     */
    public final static String GetGoodsDetail = "/spl_product/get_spl_product_info";

    /***
     * 获取商品列表
     */
    public final static String GetProductList = "/product/get_product_list";

    /***
     * 切换商品分类后,获取新分类商品列表
     */
    public final static String GetCategoryProductList = "/product/get_type_product_list";

    /***
     * 获取商品示意图列表
     */
    public final static String GetProductArticleList = "/product/get_product_article_list";

    /***
     * 获取全部分类信息
     */
    public final static String GetAllCategoryInfo = "/type/get_type_list";

    /***
     * 上架所选二级分类下的全部商品
     */
    public final static String ShelfAllSelectedSecondCategoryGoods = "/spl_product/shelve_spl_product_by_category_ids";

    /***
     * 获取订单数量
     */
    public final static String GetOrderQuantity = "/order/get_order_quantity";

    /***
     * 获取订单列表
     */
    public final static String GetOrderList = "/order/get_order_list";

    /***
     *获取分销商子订单列表
     */
    public final static String GetSplOrderList = "/Distributor/get_spl_order_list";

    /***
     * 查物流
     */
    public final static String GetExpressList = "/order/get_express_info";

    /***
     * 获取订单详情
     */
    public final static String GetOrderDetail = "/order/get_order_info";

    /***
     * 发货
     */
    public final static String SendGoods = "/order/delivery";

    /***
     * 上架商品
     */
    public final static String OnSaleProduct = "/product/shelve_product";

    /***
     * 下架商品
     */
    public final static String OffSaleProduct = "/product/unshelve_product";

    /***
     * 添加商品
     */
    public final static String AddProduct = "/product/add_product";

    /***
     * 编辑商品
     */
    public final static String EditProduct = "/product/edit_product";


    /**
     * 获取指定商品的信息
     */
    public final static String GetProductInfo = "/product/get_product_info";

    /***
     * 删除商品
     */
    public final static String DeleteProduct = "/product/delete_product";

    /***
     * 编辑商品分类时用
     */
    public final static String EditGoodsCategory = "/product/edit_product_category";

    /***
     * 获取商家信息
     */
    public final static String GetStoreAuthInfo = "/auth/get_auth_info";

    /***
     * 编辑商家信息
     */
    public final static String EditStoreAuthInfo = "/auth/edit_auth_info";

    /***
     * 创建商家信息
     */
    public final static String AddStoreAuthInfo = "/auth/add_auth_info";

    /***
     * 获取门店信息
     */
    public final static String GetShopInfo = "/shop/get_shop_info";

    /***
     * 编辑门店信息
     */
    public final static String EditShopInfo = "/shop/edit_shop";

    /***
     * 获取收益
     */
    public final static String GetIncome = "/income/get_income_info";

    /***
     * 获取收益的流水记录
     */
    public final static String GetIncomeFlowList = "/balance/get_user_balance_list";

    /***
     * 获取提现历史记录
     */
    public final static String GetIncomeRecordList = "/balance/get_apply_list";

    /***
     * 申请提现
     */
    public final static String ApplyIncome = "/balance/apply_balance";

    /***
     * 获取报表的销售额和收益
     */
    public final static String GetOrderAmountAndBalanceReport = "/report/get_order_report";

    /***
     * 获取UV和PV的报表信息
     */
    public final static String GetPvReport = "/report/get_pv_report";

    /***
     * 获取邀请列表
     */
    public final static String GetInvitationList = "/invitation/get_invitation_list";

    /***
     * 获取最新版的App版本信息
     */
    public final static String GetAppLatestVersion = "/index/get_app_latest_version";

    /***
     * 获取分享链接信息
     */
    public final static String GetUserShareInfo = "/index/get_user_share_info";

    /***
     * 保存分享日志
     */
    public final static String ShareLog = "/index/share_times_stat";

    /***
     * 获取短信回复邀请基本信息
     */
    public final static String GetInvitationBasicInfo = "/invitation/get_invitation_basic_info";

    /***
     * 获取邀请分享信息
     */
    public final static String GetShareInfo = "/invitation/get_invitation_share_info";

    /***
     * 创建支付订单，并返回支付凭证
     */
    public final static String GetChargeInfo = "/fx_threshold_pay/create_charge";

    /***
     * 验证用户登录账号（手机号）是否存在
     */
    public final static String GetUserPhoneInfo = "/user/get_phone_info";

    /***
     * 通过短信验证码登陆
     */
    public final static String LoginThroughSms = "/user/login_through_sms";

    /***
     * 获取代发货企业列表
     */
    public final static String GetStaffSplList = "/Supplier/get_spl_order_stat_list";

    /***
     * 添加代发企业
     */
    public final static String AddOrUpdateBrandInfo = "/Supplier/add_or_update_brand_info";

    /***
     * 获取品牌商代发货基本信息
     */
    public final static String GetBrandInfo = "/Supplier/get_brand_info";

    /***
     * 取消代发企业关联
     */
    public final static String UnsetFromCompanyEmployee = "/Supplier/cancel_employee_for_supplier";

    /***
     * 设置为某企业的代发员工
     */
    public final static String SetAsCompanyEmployee = "/Supplier/set_employee_for_supplier";

    /***
     * 获取代发货企业分享信息
     */
    public final static String GetInvitationStaffInfo = "/Supplier/get_supplier_share_info";

    /***
     * 获取分销商分享品牌商的微信二维码
     */
    public final static String ShareQrCodeForBrand = "/supplier/share_qr_code_for_brand";

    /***
     * 获取公告列表
     */
    public final static String GetBulletinList = "/bulletin/get_bulletin_list";

    /***
     * 获取公告详细信息
     */
    public final static String GetBulletinInfo = "/bulletin/get_bulletin_info";

    /***
     * 添加公告阅读日志
     */
    public final static String AddBulletinLog = "/bulletin/add_bulletin_log";

    /***
     * 获取融云的token(用于登陆IM服务)
     */
    public final static String GetImUserInfo = "/IM/get_rong_cloud_token";

    /***
     * 添加类别
     */
    public final static String AddCategoryInfo = "/type/add_type";

    /***
     * 编辑类别
     */

    public final static String EditCategoryInfo = "/type/edit_type";

    /***
     * 获取单个类别的信息
     */
    public final static String GetSingleCategoryInfo = "/type/get_type_info";

    /**
     * 删除类别
     */

    public final static String  DeleteCategoryInfo = "/type/delete_type";

    /***
     * 登出
     */
    public final static String Logout = "/user/logout";

    /***
     * 获取用户信息
     */
    public final static String GetCustomerInfo = "/customer/get_customer_info";

    /***
     * 获取用户列表
     */
    public final static String GetCustomerList = "/customer/get_customer_list";
}
