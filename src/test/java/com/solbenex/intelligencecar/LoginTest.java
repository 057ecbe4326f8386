/*
 * Drives the login screen against the test server: a right code logs in and opens the home screen,
 * a wrong code is refused, and empty fields are refused before any request is sent. loginWith
 * holds the shared first step of typing a phone and asking for a code.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.solbenex.intelligencecar.activity.LoginActivity;
import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Waiting for the sent toast means the server has issued a code before the caller reads it
     * through server.verifyCode.
     */
    private LoginActivity loginWith(String phone) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        click(login, R.id.btnGetCode);
        waitForToast("验证码已发送");
        return login;
    }

    @Test
    public void theCodeLogsInSavesTheTokenAndOpensTheHomeScreen() throws Exception {
        LoginActivity login = loginWith("13900000001");
        ((EditText) login.findViewById(R.id.etCode)).setText(server.verifyCode("13900000001"));
        click(login, R.id.btnLogin);
        // Finishing the login screen marks success, so the saved token is only checked after that.
        waitFor(login::isFinishing);
        // A wallet call that answers code "0" shows the saved token is one the server accepts.
        assertEquals("0", call("users/wallet", "token", SpUtils.getToken()).getString("code"));
        MainActivity main = next(login, MainActivity.class);
        assertEquals("16:00", text(main, R.id.tvEndTime));
    }

    @Test
    public void aWrongCodeIsRefusedAndNoTokenSaved() throws Exception {
        LoginActivity login = loginWith("13900000002");
        // The test then types any code but the issued one: "1111" if the issued code is "0000",
        // else "0000".
        String code = server.verifyCode("13900000002");
        ((EditText) login.findViewById(R.id.etCode)).setText(code.equals("0000") ? "1111" : "0000");
        click(login, R.id.btnLogin);
        waitForToast("验证码错误");
        assertEquals("", SpUtils.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyPhoneOrCodeIsRefusedWithoutARequest() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btnGetCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPhone)).setText("13900000003");
        click(login, R.id.btnLogin);
        assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
        // No code exists for this phone, so neither click reached the server.
        assertNull(server.verifyCode("13900000003"));
    }
}
