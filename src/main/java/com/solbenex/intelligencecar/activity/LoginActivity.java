/*
 * Signs the user in with a phone number and a one-time code sent by the server. Each button click
 * reads and trims both fields, checks they are non-empty and hands off to one of two form POSTs.
 * Both callbacks read the JSON "code" field and treat "0" as success; otherwise they show the
 * server's "msg" or a fallback toast. A successful login stores the returned token under the
 * "token" preference key, then replaces this screen with MainActivity, so the token is saved
 * before the navigation.
 */
package com.solbenex.intelligencecar.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.LoginData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录:手机号+验证码
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCode)
    EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so ButterKnife can find etPhone and etCode in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btnGetCode, R.id.btnLogin})
    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even when only the code request needs the phone.
        // Trimming means input made only of spaces counts as empty.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btnGetCode:
                if (TextUtils.isEmpty(phone)) {
                    UIUtils.toast("请输入手机号");
                } else {
                    getVerificationCode(phone);
                }
                break;
            case R.id.btnLogin:
                // Both values must be non-empty before any request is made; for example, a phone
                // with an empty code only shows a toast.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                    UIUtils.toast("请输入手机号和验证码");
                } else {
                    login(phone, code);
                }
                break;
        }
    }

    /**
     * Asks the server to send a code to the given phone. Nothing is stored locally, and the result
     * only drives a toast.
     */
    private void getVerificationCode(String phone) {
        OkHttpUtils.post().url(GlobalContacts.URL_VERIFICATIONCODE)
                .addParams("phone", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when "code" is absent, which lands in
                            // the catch below and shows nothing to the user.
                            if (jsonObject.getString("code").equals("0")) {
                                UIUtils.toast("验证码已发送");
                            } else {
                                // optString falls back to the local text when the response carries
                                // no "msg".
                                UIUtils.toast(jsonObject.optString("msg", "获取验证码失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void login(String phone, String code) {
        OkHttpUtils.post().url(GlobalContacts.URL_USER_LOGIN)
                .addParams("phone", phone)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("0")) {
                                // The whole response is parsed a second time with Gson into
                                // LoginData, and only data.token is used from it.
                                LoginData loginData = new Gson().fromJson(response, LoginData.class);
                                SpUtils.putString(LoginActivity.this, "token", loginData.data.token);
                                // Passing true finishes this activity after starting MainActivity,
                                // so Back does not return to the login screen.
                                startActivity(MainActivity.class, true);
                            } else {
                                UIUtils.toast(jsonObject.optString("msg", "登录失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
