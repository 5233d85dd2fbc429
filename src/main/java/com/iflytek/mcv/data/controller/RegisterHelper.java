/*
 * Drives phone-number registration and password reset over HTTP: fetching an image captcha,
 * requesting an SMS code, checking that code, registering, and resetting the password. Each
 * request method builds RequestParams, appends an endpoint path to the config URL from the
 * factory-made request handler, and sends the request through the HttpClient singleton. The
 * asynchronous callback parses the JSON reply's code field, shows a toast and notifies the single
 * IGetRegisterCode listener. A code of 1 means success for every step except the captcha, which
 * expects 200. Replies that arrive while no listener is set only produce toasts.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.mcv.net.http.HttpReqestFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class RegisterHelper {
    /**
     * Source of the base URL that every endpoint path is appended to; it is created in the
     * constructor from the context.
     */
    private HttpReqestFactory.IHttpReqestHandler mHttpReqHandler;

    private Context mContext = null;

    /**
     * Single receiver for all result callbacks; null is allowed, and every call site checks for
     * it.
     */
    private IGetRegisterCode mIGetRegisterCodeListener = null;

    /**
     * Anchored to the whole string, so extra characters or spaces fail. The class [^4,\D] admits
     * any digit except 4 after 15, so 15012345678 matches and 15412345678 does not.
     */
    private static final Pattern TEL_NUM =
            Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$");


    /**
     * Builds the request handler eagerly so that any request method can call getConfigUrl right
     * after construction.
     */
    public RegisterHelper(Context context) {
        mContext = context;
        if (mHttpReqHandler == null) {
            HttpReqestFactory httpReqFactory = new HttpReqestFactory(mContext);
            mHttpReqHandler = httpReqFactory.createHttpReqHandler();
        }
    }

    public interface IGetRegisterCode {
        // 获取手机验证码
        void getVerifyCodeSuccess();

        // 校验验证码是否正确
        void getCheckVerifyCodeSuccess();

        // 获取用户注册
        void getDoRegisterCodeSuccess(String userId);

        // 重置密码
        void getResetPwdCodeSuccess();

        // 获取图片验证码
        void getPicCodeSuccess(String picCodeId, Bitmap piccode);

        // 请求失败
        void getHttpPostFail();
    }

    public void setGetPicCodeListener(IGetRegisterCode iGetRegisterCode) {
        mIGetRegisterCodeListener = iGetRegisterCode;
    }

    /**
     * Asked on each request, so every URL uses the handler's current config URL.
     */
    private String getConfigUrl() {
        return mHttpReqHandler.getConfigUrl();
    }

    /**
     * Shared failure path: transport failures and non-success codes in the SMS, check, register
     * and reset flows all report through here.
     */
    private void getPostFail() {
        if (mIGetRegisterCodeListener != null) {
            mIGetRegisterCodeListener.getHttpPostFail();
        }
    }

    /**
     * 验证手机号码：1 开头，第二位为 3、4、5、7、8（15 开头时第三位不为 4），共 11 位
     **/
    public static boolean isMobileNumber(String str) {
        // Blank or whitespace-only input is rejected before matching; non-blank input with
        // surrounding spaces still fails the anchored pattern.
        if (str == null || str.trim().length() == 0) {
            return false;
        }
        Matcher m = TEL_NUM.matcher(str);
        return m.matches();
    }

    /**
     * Returns the reply's integer code, or 0 when the code is missing or the text is not a JSON
     * object; for example {"code":200} gives 200.
     */
    public static int getRequestCode(String result) {
        int code = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.optInt("code", 0);

        } catch (Exception e) {
            Log.e("ERR", e.getMessage());
        }
        return code;
    }

    /*
     * 过滤特殊字符，含有特殊字符时返回空串
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Checks the characters | / \ * ? " < > : % one by one. For example "a/b" yields the empty
        // string, while "ab" is returned as is. A null argument throws NullPointerException at the
        // first contains call.
        if (str.contains("|") || str.contains("/") || str.contains("\\") || str.contains("*") || str.contains("?") || str.contains("\"") || str.contains("<") || str.contains(">") || str.contains(":") || str.contains("%")) {
            return "";
        } else {
            return str;
        }
    }

    public void initPicCode() {
        String url = getConfigUrl() + "Netease" + "/" + "NEMessage-getValidateCode";
        HttpClient.getInstance().sendRequestUrl(null, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                // Only code 200 counts as success here, unlike the other endpoints, and a failure
                // shows a toast without calling getHttpPostFail.
                if (getRequestCode(result) != 200) {
                    ToastUtil.showShort(NetworkUtils.getApplicationContext(), "图片验证码获取失败，请点击重新获取");
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The data object carries the captcha image as Base64 text under pic and
                        // its id under codeId, both defaulting to empty strings. Any exception
                        // while reading or decoding them is printed, and the listener is not
                        // called.
                        JSONObject dataObject = object.optJSONObject("data");
                        String mPicCodeBase64 = dataObject.optString("pic", "");
                        String mPicCodeId = dataObject.optString("codeId", "");
                        Bitmap bitmap = BitmapUtils.getBitmapForBase64(mPicCodeBase64);
                        if (mIGetRegisterCodeListener != null) {
                            // The codeId handed out here matches the codeId parameter that
                            // doGetVerifyCode sends, paired with the captcha text the user types.
                            mIGetRegisterCodeListener.getPicCodeSuccess(mPicCodeId, bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void fail(String result) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "图片验证码获取失败，请点击重新获取");
            }
        });
    }

    /**
     * Needs the image captcha id and its typed text from the initPicCode result. The server's
     * code, not the HTTP outcome, decides success in processGetVeriCodeOK.
     */
    public void doGetVerifyCode(String phone, String piccodeid, String captcha, String type) { //获取手机验证码
        RequestParams params = new RequestParams();// 创建请求参数对象
        params.put("mobile", phone);
        params.put("type", type);
        params.put("codeId", piccodeid);
        params.put("code", captcha);
        String url = getConfigUrl() + "netease" + "/" + "NEMessage-getMsgCheckCode";
        HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                processGetVeriCodeOK(result);
            }

            @Override
            public void fail(String result) {
                getPostFail();
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "请求失败。请稍后重试！");
            }
        });
    }

    /**
     * Fields default to 0, and an unparsable reply leaves code at 0, which lands in the
     * send-failed branch. Success is code 1. Every other code calls getPostFail, and only -1, 0,
     * -2, -3, -4, -6 and -7 also show a specific toast. For example {"code":-2,"msgCode":17} shows
     * the service error message ending in (17).
     */
    private void processGetVeriCodeOK(String result) {
        int code = 0;
        int msgCode = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.optInt("code");
            String msg = object.optString("msg");
            msgCode = object.optInt("msgCode");
        } catch (Exception e) {

        }
        if (code == 1) {
            if (mIGetRegisterCodeListener != null) {
                mIGetRegisterCodeListener.getVerifyCodeSuccess();
            }
            ToastUtil.showShort(NetworkUtils.getApplicationContext(), "手机验证码已发送\n请查看手机短信！");
        } else {
            getPostFail();
            if (code == -1) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "你尝试的次数太多\n请明天再尝试获取验证码");
            } else if (code == 0) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "短信发送失败，请稍后再试！");
            } else if (code == -2) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "当前服务异常，请稍候再试(" + String.valueOf(msgCode) + ")");
            } else if (code == -3) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "该手机号已被注册\n请更换后重试");
            } else if (code == -4) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "该手机号未注册,请与管理员联系修改密码");
            } else if (code == -7) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "图片验证码输入错误\n请重新输入");
            } else if (code == -6) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "图片验证码已失效\n请重新输入");
            }
        }
    }

    public void doCheckVerifyCode(String phone, String yzm) {
        RequestParams params = new RequestParams();// 创建请求参数对象
        params.put("mobile", phone);
        params.put("code", yzm);
        String url = getConfigUrl() + "Netease" + "/" + "NEMessage-checkMsgCode";
        HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                int code = 0;
                int msgCode = 0;
                try {
                    JSONObject object = new JSONObject(result);
                    code = object.optInt("code");
                    String msg = object.optString("msg");
                    msgCode = object.optInt("msgCode");
                } catch (Exception e) {

                }
                // Code 1 notifies getCheckVerifyCodeSuccess without a toast. Any other code calls
                // getPostFail, and only -1 (with msgCode appended) and 0 also show a toast.
                if (code == 1) {
                    if (mIGetRegisterCodeListener != null) {
                        mIGetRegisterCodeListener.getCheckVerifyCodeSuccess();
                    }
                } else {
                    getPostFail();
                    if (code == -1) {
                        ToastUtil.showShort(NetworkUtils.getApplicationContext(), "验证码校验失败(" + String.valueOf(msgCode) + ")");
                    } else if (code == 0) {
                        ToastUtil.showShort(NetworkUtils.getApplicationContext(), "请求校验失败，请稍后再试！");
                    }
                }
            }

            @Override
            public void fail(String result) {
                getPostFail();
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "请求校验失败，请稍后再试！");
            }
        });
    }

    /**
     * Sends a fixed appname value with every registration; istea is forwarded unchanged as
     * isteacher.
     */
    public void doRegister(String phone, String name, String pwd, String istea) {
        RequestParams params = new RequestParams();// 创建请求参数对象
        params.put("mobile", phone);
        params.put("displayname", name);
        params.put("pwd", pwd);
        params.put("isteacher", istea);
        params.put("appname", "wkt");
        String url = getConfigUrl() + "Netease" + "/" + "NEMessage-register";
        HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                processRegister(result);
            }

            @Override
            public void fail(String result) {
                getPostFail();
            }
        });
    }

    /**
     * Uses the same code scheme as the other replies. Code 1 shows a success toast and passes the
     * reply's userid, empty if absent, to the listener. Codes -1, 0 and -2 get failure toasts,
     * with msgCode appended only for 0.
     */
    private void processRegister(String result) {
        int code = 0;
        int msgCode = 0;
        String userid = "";
        try {
            JSONObject object = new JSONObject(result);
            code = object.optInt("code");
            String msg = object.optString("msg");
            userid = object.optString("userid");
            msgCode = object.optInt("msgCode");
        } catch (Exception e) {

        }
        if (code == 1) {
            // 注册
            ToastUtil.showShort(NetworkUtils.getApplicationContext(), "注册成功");
            if (mIGetRegisterCodeListener != null) {
                mIGetRegisterCodeListener.getDoRegisterCodeSuccess(userid);
            }
        } else {
            getPostFail();
            if (code == -1) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "注册失败，该手机号已被注册");
            } else if (code == 0) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "注册新用户失败，请稍后再试(" + String.valueOf(msgCode) + ")");
            } else if (code == -2) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "注册新用户失败，请稍后再试");
            }
        }
    }

    /**
     * Only the phone number and the new password are sent; doCheckVerifyCode is the only method
     * here that submits the SMS code.
     */
    public void doFindPassword(String phone, String pwd) {
        RequestParams params = new RequestParams();// 创建请求参数对象
        params.put("mobile", phone);
        params.put("newpwd", pwd);
        String url = getConfigUrl() + "Netease" + "/" + "NEMessage-resetPwd";
        HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
            @Override
            public void success(String result) {
                processResetPwd(result);
            }

            @Override
            public void fail(String result) {
                getPostFail();
            }
        });
    }

    /**
     * Code 1 shows a success toast and calls getResetPwdCodeSuccess. Codes -1 and 0 show failure
     * toasts, with msgCode appended for 0, and any other code only calls getPostFail.
     */
    private void processResetPwd(String result) {
        int code = 0;
        int msgCode = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.optInt("code");
            String msg = object.optString("msg");
            msgCode = object.optInt("msgCode");
        } catch (Exception e) {

        }
        if (code == 1) {
            // 修改密码
            ToastUtil.showShort(NetworkUtils.getApplicationContext(), "密码修改成功");
            if (mIGetRegisterCodeListener != null) {
                mIGetRegisterCodeListener.getResetPwdCodeSuccess();
            }
        } else {
            getPostFail();
            if (code == -1) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "密码修改失败，该手机还没有注册");
            } else if (code == 0) {
                ToastUtil.showShort(NetworkUtils.getApplicationContext(), "密码修改失败，请稍后再试("  + String.valueOf(msgCode) + ")");
            }
        }
    }

}
