/*
 * Tests LoginActivity in its two modes: tv_register toggles the SMS-code fields, turning the
 * screen into registration. The first test registers a new phone with a code from the test server,
 * then logs in with the password alone. The second taps with missing or wrong input and checks
 * that only prompt toasts appear and nothing is stored.
 */
package com.cynoza.savemoney;

import static com.cynoza.savemoney.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cynoza.savemoney.activity.LoginActivity;
import com.cynoza.savemoney.framework.utils.PreUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTestBase {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    private static void tap(LoginActivity login, int id) {
        login.findViewById(id).performClick();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void registersWithSmsCodeThenLogsInWithPassword() {
        LoginActivity register = open();
        tap(register, R.id.tv_register);
        for (int id : new int[]{R.id.cl_yzm, R.id.tv_yzm, R.id.view_line}) {
            assertEquals(View.VISIBLE, register.findViewById(id).getVisibility());
        }
        type(register, R.id.ed_phone, "13900001234");
        type(register, R.id.ed_mima, "secret");
        // The code button is expected to disable itself once the request answers and then count
        // down, showing 179秒 after one second of looper time.
        tap(register, R.id.tv_code);
        waitFor(() -> !register.findViewById(R.id.tv_code).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("179秒", text(register, R.id.tv_code));
        // server.smsCode gives the code the test server issued for that phone.
        type(register, R.id.et_code, server.smsCode("13900001234"));
        tap(register, R.id.tv_login);
        waitFor(register::isFinishing);
        // The stored name ends with the last four digits of the phone.
        assertEquals("用户1234", PreUtils.getString("name", ""));
        assertEquals("13900001234", PreUtils.getString("phone", ""));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "LOGIN_UPDATA".equals(i.getAction())));

        // Clearing the token makes the final check prove that the password login stored a new one.
        PreUtils.setString("otoken", "");
        LoginActivity login = open();
        type(login, R.id.ed_phone, "13900001234");
        type(login, R.id.ed_mima, "secret");
        tap(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertFalse(PreUtils.getString("otoken", "").isEmpty());
    }

    @Test
    public void emptyFieldsAndRefusedLoginChangeNothing() throws Exception {
        LoginActivity login = open();
        tap(login, R.id.tv_register);
        // A second tap on tv_register hides the code fields again.
        tap(login, R.id.tv_register);
        for (int id : new int[]{R.id.cl_yzm, R.id.tv_yzm, R.id.view_line}) {
            assertEquals(View.GONE, login.findViewById(id).getVisibility());
        }
        tap(login, R.id.tv_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts means the next check needs a fresh toast, not the one left by the
        // code button.
        ShadowToast.reset();
        tap(login, R.id.tv_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_phone, "13800000000");
        tap(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // 654321 is not the seed user's password, so this login is refused; settle lets that
        // answer be handled before the test goes on.
        type(login, R.id.ed_mima, "654321");
        tap(login, R.id.tv_login);
        settle();
        type(login, R.id.ed_mima, "123456");
        tap(login, R.id.tv_register);
        tap(login, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        settle();
        // The code button is still enabled because no code request was made: its only tap came
        // before a phone number was entered.
        assertTrue(login.findViewById(R.id.tv_code).isEnabled());
        assertEquals("", PreUtils.getString("otoken", ""));
        assertFalse(login.isFinishing());
    }
}
