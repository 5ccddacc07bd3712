/*
 * Handles phone-and-password sign-in and, after toggling to a second mode, sign-up that also needs
 * an SMS code. The login flag chooses the mode: the register link shows or hides the code row, and
 * the submit button checks the inputs that mode needs before calling register. The code button
 * requests an SMS and, on success, disables itself and starts a three-minute countdown shown on
 * that same view. A successful response stores the token, name and phone in preferences,
 * broadcasts LOGIN_UPDATA and closes the screen.
 */
package com.cynoza.savemoney.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.config.BaseActivity;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.utils.PreUtils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.model.LoginModel;

public class LoginActivity extends BaseActivity {
    private TextView tv_login, tv_yzm, ed_mima, tv_code, tv_register;
    private EditText ed_phone, et_code;
    private ConstraintLayout cl_yzm;
    private View view_line;
    /**
     * True while the screen is in sign-in mode with the code row hidden; the register link flips
     * it, and the submit button reads it to decide whether a code is required.
     */
    private boolean login = true;

    /**
     * Runs for 180000 ms (1000 * 60 * 3) and ticks every 1000 ms; it is started only from a
     * successful sendSms.
     */
    CountDownTimer timer = new CountDownTimer(1000 * 60 * 3, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 95400 ms remaining gives 95, followed by the seconds
            // unit.
            tv_code.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the code button that sendSms disabled, so a new code can be requested.
            tv_code.setEnabled(true);
            tv_code.setText("发送验证码");
        }
    };

    @Override
    public void findView() {
        setTitle("登陆");
        tv_login = findViewById(R.id.tv_login);
        tv_yzm = findViewById(R.id.tv_yzm);
        ed_mima = findViewById(R.id.ed_mima);
        ed_phone = findViewById(R.id.ed_phone);
        et_code = findViewById(R.id.et_code);
        tv_code = findViewById(R.id.tv_code);
        cl_yzm = findViewById(R.id.cl_yzm);
        view_line = findViewById(R.id.view_line);
        tv_register = findViewById(R.id.tv_register);
    }

    @Override
    public void setListener() {
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ed_phone.getText().toString();
                String pwd = ed_mima.getText().toString();
                String smsCode = et_code.getText().toString();
                // Phone and password are required in both modes; the first empty one shows a toast
                // and stops the submit.
                if (StringUtils.isEmpty(username)) {
                    showToast("请输入手机号");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                    return;
                }
                // Sign-in mode sends an empty code, while the other mode first requires a
                // non-empty code and sends it.
                if (login) {
                    register(username, pwd, "");
                } else {
                    if (StringUtils.isEmpty(smsCode)) {
                        showToast("请输入验证码");
                        return;
                    }
                    register(username, pwd, smsCode);
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the code row, its label and the divider together, keeping all three in
                // step with the login flag.
                if (login) {
                    cl_yzm.setVisibility(View.VISIBLE);
                    tv_yzm.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    login = false;
                } else {
                    cl_yzm.setVisibility(View.GONE);
                    tv_yzm.setVisibility(View.GONE);
                    view_line.setVisibility(View.GONE);
                    login = true;
                }
            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ed_phone.getText().toString();
                if (StringUtils.isEmpty(username)) {
                    showToast("请输入手机号");
                    return;
                }
                sendSms(username);
            }
        });
    }

    public void register(String username, String pwd, String smsCode) {
        // Both modes post to the same register endpoint, with phone, pwd and smsCode passed as
        // name/value pairs.
        post(Url.register, null, LoginModel.class, new FFNetWorkCallBack<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                // Only a code of "200" counts as success; any other code leaves the screen open
                // with nothing stored.
                if (loginModel.getCode().equals("200")) {
                    // RichTextActivity reads this otoken from preferences to decide whether the
                    // user is signed in.
                    PreUtils.setString("otoken", loginModel.getData().getResult().getOtoken());
                    PreUtils.setString("name", loginModel.getData().getResult().getName());
                    PreUtils.setString("phone", loginModel.getData().getResult().getPhone());
                    Intent intent = new Intent();
                    // Any receiver registered for LOGIN_UPDATA is notified so it can refresh after
                    // sign-in.
                    intent.setAction("LOGIN_UPDATA");
                    LoginActivity.this.sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public boolean onFail(LoginModel failure) {
                return false;
            }
        }, "phone", username, "pwd", pwd, "smsCode", smsCode);
    }

    public void sendSms(String username) {
        post(Url.sendSms, null, String.class, new FFNetWorkCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // The button stays disabled until the timer's onFinish; a failed request leaves it
                // enabled.
                tv_code.setEnabled(false);
                timer.start();
            }

            @Override
            public boolean onFail(String failure) {
                return false;
            }
        }, "phone", username);
    }

    @Override
    public void afterCreate() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views after the activity is gone.
        timer.cancel();
    }
}
