/*
 * Holds the request tags and endpoint URLs for the app's HTTP calls, and builds Task objects for
 * them. Each URL is joined once, when the class loads, from the core or client base address read
 * from ConfigPorperties plus a path ending in "?". Callers pass a URL and a tag to getTask, and
 * the tag comes back in the request callback to choose the handler. getTask swaps the configured
 * base for one saved in preferences when a stored switch value is 1 or 2.
 */
package com.albeza.bky.api;

import com.fenvitia.android.api.Task;
import com.fenvitia.android.util.ABPreferenceUtils;
import com.albeza.bky.util.ConfigPorperties;

public class ApiUtil {

    /**
     * Every tag value in this class is distinct, so a callback's tag identifies exactly one kind
     * of request.
     */
    public static final int check_code_tag = 103; // 校验验证码
    public static final int set_password_tag = 104; // 设置密码
    public static final int set_user_feed_tag = 105; // 用户反馈
    public static final int set_user_account_edit_tag = 106; // 修改账户信息
    public static final int set_get_amount_tag = 107; // 获取金额
    public static final int set_user_info_tag = 108; // 用户信息

    /**
     * Preference keys under which the alternate client and core base addresses are saved; getTask
     * reads them.
     */
    public static final String clienturl = "clienturl";
    public static final String coreurl = "coreurl";
    public static final int get_transrecord_tag = 200;//交易流水
    public static final int get_withdrawrecord_tag = 201;//提现流水
    public static final int get_transrecordinfo_tag = 202;//交易流水订单号
    public static final int get_withdrawrecordinfo_tag = 203;//提现流水订单号
    public static final int get_code_tag = 204; //下单
    public static final int login_tag = 100; //登录
    public static final int reg_tag = 101; //注册
    public static final int reg_code_tag = 102; //发送短信验证码

    /**
     * Read once at class load, and the URL fields below copy these values at that moment, so
     * reassigning API_HOST or API_HOST_QR later does not change them.
     */
    public static String API_HOST = ConfigPorperties.getInstance().getCoreUrl();
    public static String API_HOST_QR = ConfigPorperties.getInstance().getClientUrl();
    // 获取交易流水
    public static String get_transrecord_url = API_HOST_QR + "trans/list?";

    // 获取提现流水
    public static String get_withdrawrecord_url = API_HOST_QR + "withdraw/list?";

    // 获取交易流水详情
    public static String get_transrecordinfo_url = API_HOST_QR
            + "trans/detail?";
    // 获取提现流水详情
    public static String get_withdrawrecordinfo_url = API_HOST_QR
            + "withdraw/detail?";
    // 下单
    public static String get_code_url = API_HOST_QR
            + "createOrder?";

    // 登录   Login
    public static String login_url = API_HOST_QR
            + "user/login?";
    // 注册  Register
    public static String reg_url = API_HOST_QR
            + "user/register?";
    // 发送短信验证码
    public static String reg_code_url = API_HOST_QR
            + "msg/send?";
    // 忘记密码
    public static String check_code_url = API_HOST_QR
            + "user/password/check?";
    public static String set_password_url = API_HOST_QR
            + "user/password/edit?";

    public static String set_user_feed_url = API_HOST_QR
            + "user/feed?";
    public static String set_user_account_edit_url = API_HOST_QR
            + "user/account/edit?";

    /**
     * Only this endpoint is built on the core base; the others use the client base, which decides
     * which branch of getTask's rewrite applies.
     */
    public static String set_get_amount_url = API_HOST
            + "qr/getAmount?";

    public static String set_user_info_url = API_HOST_QR
            + "user/info?";

    public static final String test_key = "YOUR_HMAC_KEY";
    /**
     * Preference key for the environment switch read in getTask, not a signing key.
     */
    public static final String TEST_KEY = "change_key";

    public static Task getTask(String url, int requestTag) {
        return getTask(url, requestTag, false);
    }

    /**
     * Returns a Task for the url after rewriting its base when the switch asks for it; the
     * two-argument form passes isPost as false.
     */
    public static Task getTask(String url, int requestTag, boolean isPost) {
        // 切换环境时把默认地址替换为保存的地址
        switch (ABPreferenceUtils.getIntParam(TEST_KEY, 0)) {
            case 0:
                break;
            case 1:
            case 2:
                String coreUrl = ABPreferenceUtils.getStringParam(coreurl);
                String clientUrl = ABPreferenceUtils.getStringParam(clienturl);
                // The core base is tested first, so a url that starts with both bases gets the
                // core one. Example: with switch 1, a configured core base H and a saved coreurl
                // S, H + "qr/getAmount?" becomes S + "qr/getAmount?". String.replace swaps every
                // occurrence of the base, not only the leading one.
                if (url.startsWith(ConfigPorperties.getInstance().getCoreUrl())) {
                    url = url.replace(ConfigPorperties.getInstance().getCoreUrl(), coreUrl);
                } else if (url.startsWith(ConfigPorperties.getInstance().getClientUrl())) {
                    url = url.replace(ConfigPorperties.getInstance().getClientUrl(), clientUrl);
                }
                break;
        }
        return new Task(url, requestTag, isPost);
    }

}
