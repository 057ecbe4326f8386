package com.solbenex.intelligencecar.global;

/**
 * 存放全局常量的类
 */

public class GlobalContacts {

    //服务器地址,可由设置server.url指定
    public static final String SERVER_URL = System.getProperty("server.url", "https://203.0.113.10/api");
    //获取验证码
    public static final String URL_VERIFICATIONCODE = SERVER_URL +"/login/get_verify";
    //登录
    public static final String URL_USER_LOGIN = SERVER_URL +"/login/index";
    //获取用户信息
    public static final String URL_USER_INFO = SERVER_URL +"/users/get_user";
    //预生成订单
    public static final String URL_GET_ORDERINFO = SERVER_URL +"/orders/add_orders";
    //支付
    public static final String URL_PAYMENT = SERVER_URL +"/users/payment";
    //用户注销
    public static final String URL_USER_LOGOUT = SERVER_URL +"/login/logout";
    //常用地址
    public static final String URL_ADDRESS = SERVER_URL +"/address/lists";
    //获取顺风车车次
    public static final String URL_CAR_POOL = SERVER_URL +"/CarPool/lists";
    //编辑用户信息
    public static final String URL_EDIT_USER_INFO = SERVER_URL +"/users/edit";
    //上传照片
    public static final String URL_UPLOADPHOTO = SERVER_URL +"/users/upload";
    //账单
     public static final String URL_BILLINGDETAILS = SERVER_URL +"/users/order_lists";
    //推荐有奖
    public static final String URL_SHARE= SERVER_URL +"/discount/invite";
    //常见问题
    public static final String URL_COMMOM_PROBLEM= SERVER_URL +"/faq/lists";
    //折扣
    public static final String URL_DISCOUNT= SERVER_URL +"/discount/get_discount";
    //上班时间
    public static final String URL_WORK_TIME= SERVER_URL +"/work/getRange";
    //钱包
    public static final String URL_WALLET= SERVER_URL +"/users/wallet";
    //查询票卷
    public static final String URL_TICKET= SERVER_URL +"/users/ticket_lists";
    //退票信息
    public static final String URL_REFUND_INFO= SERVER_URL +"/users/get_refund_info";
    // 退票
    public static final String URL_REFUND= SERVER_URL +"/users/refund_ticket";
    //取消订单信息
    public static final String URL_CANCEL_CAR_INFO= SERVER_URL +"/users/get_cancel_info";
    //取消订单
    public static final String URL_CANCEL_CAR= SERVER_URL +"/users/cancel_carPool";
    //问题反馈
    public static final String URL_QUESTION= SERVER_URL +"/faq/question";
    //查询行程
    public static final String URL_SEARCH_CAR= SERVER_URL +"/work/lists";
    //余额支付
    public static final String URL_PAY_CASH= SERVER_URL +"/pay/pay_cash";
    //钱包充值
    public static final String URL_RECHARGE= SERVER_URL +"/users/recharge";
}
