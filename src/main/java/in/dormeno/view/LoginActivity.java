/*
 * Login screen that turns a mobile number and password into a game token through two requests.
 * login returns a result holding an ac code, which checkAcCode then exchanges for the game token.
 * On success the token is stored in ConfigManager and in preferences under "game_token", and the
 * activity finishes with RESULT_OK. A failure in either step posts LoginFailedEvent and shows an
 * error. The screen also opens registration (request 6) and password reset (request 7); a
 * successful registration result logs in straight away with the returned mobile number and
 * password.
 */
package in.dormeno.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import in.dormeno.base.BaseActivity;
import in.dormeno.core.net.ApiClient;
import in.dormeno.core.net.callback.GameTokenCallback;
import in.dormeno.core.net.callback.LoginCallback;
import in.dormeno.common.util.InputValidator;
import in.dormeno.common.util.Navigator;
import in.dormeno.common.util.ToastUtil;
import in.dormeno.common.util.WarnLog;
import in.dormeno.game.R;
import in.dormeno.model.ConfigManager;
import in.dormeno.model.bean.GameToken;
import in.dormeno.model.bean.DormeNoLoginResult;
import in.dormeno.model.event.LoginFailedEvent;
import in.dormeno.model.prefs.PrefsManager;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.mobile_edit)
    EditText mobile;
    @BindView(R.id.forget_pwd_tv)
    TextView forgetPwdTv;
    @BindView(R.id.password_edit)
    EditText passwordEdit;

    ProgressDialog progressDialog;
    String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @OnClick(R.id.close)
    public void onCloseClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
        // Passing 0, 0 turns off the exit animation. It is called right after finish, which is
        // where the platform expects it.
        getActivity().overridePendingTransition(0, 0);
    }

    @OnClick(R.id.register_tv)
    public void onRegister(View v) {
        Navigator.startForResult(getActivity(), RegisterActivity.class, 6);
    }

    @OnClick(R.id.forget_pwd_tv)
    public void onForgetPwd(View v) {
        Navigator.startForResult(getActivity(), ForgetPwdActivity.class, 7);
    }

    private void finishWithToken(String token) {
        WarnLog.warn(tag, "finishWithToken");
        // The token is kept in memory and also written to preferences. putString commits
        // synchronously before the result is set, so a later read of game_token already sees the
        // new value.
        ConfigManager.getInstance().setToken(token);
        PrefsManager.getInstance().putString("game_token", token);
        setResult(RESULT_OK);
        finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
    }

    @OnClick(R.id.login_btn)
    public void onLoginClick(View v) {
        String mobileString = mobile.getText().toString();
        String passwordString = passwordEdit.getText().toString();

        // Checks run in order and only the first failure sets an error; unlike the reset screen,
        // no field requests focus.
        if (TextUtils.isEmpty(mobileString)) {
            mobile.setError(getResources().getString(R.string.activity_login_error_empty_mobile));
        } else if (TextUtils.isEmpty(passwordString)) {
            passwordEdit.setError(getResources().getString(R.string.activity_login_error_empty_password));
        } else if ("86".equals(countryCode) && !InputValidator.isMobileValid(mobileString)) {
            mobile.setError(getString(R.string.activity_register_invalid_mobile));
        } else {
            login(mobileString, passwordString);
        }
    }

    private void login(String mobile, String password) {
        ApiClient.getInstance().login(requestTag, mobile, password, new LoginResultHandler());
    }

    private void loginWithAcCode(String acCode) {
        ApiClient.getInstance().checkAcCode(requestTag, acCode, new TokenHandler());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any open dialog when the screen is hidden, so a login still in progress leaves
        // no dialog showing.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a registration result (request 6) with RESULT_OK is handled. It expects extras
        // under "mob" and "pwd" and logs in with them; the reset screen's result is not acted on.
        if(resultCode == RESULT_OK && requestCode == 6){
            Bundle bundle = data.getExtras();
            String mob = bundle.getString("mob");
            String pwd = bundle.getString("pwd");
            login(mob,pwd);
        }
    }

    /**
     * Shows a non-cancelable dialog in onStart and leaves it open on success, because
     * TokenHandler's onFinish dismisses it after the second request. On error it dismisses the
     * dialog itself, since no second request follows.
     */
    private class LoginResultHandler extends LoginCallback {
        @Override
        public void onStart() {
            super.onStart();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.activity_login_signining), true, false);
        }

        @Override
        public void onSuccess(DormeNoLoginResult result) {
            WarnLog.warn(tag, "DormeNoLoginResult:" + result.toString());
            loginWithAcCode(result.getAcCode());
        }

        @Override
        public void onError(int code, String msg) {
            EventBus.getDefault().post(new LoginFailedEvent());
            ToastUtil.showError(getApplicationContext(), code, msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Finishes the login with the game token, or reports a failure. A null token is routed through
     * onError with code -1 and an empty message, so it posts the same failure event and error
     * toast as a server error.
     */
    private class TokenHandler extends GameTokenCallback {
        @Override
        public void onSuccess(GameToken gameToken) {
            //登录游戏成功
            if (gameToken != null) {
                finishWithToken(gameToken.getToken());
            }else {
                onError(-1,"");
            }
        }

        @Override
        public void onError(int code, String msg) {
            EventBus.getDefault().post(new LoginFailedEvent());
            ToastUtil.showError(getApplicationContext(), code, msg);
        }

        @Override
        public void onFinish() {
            // Closes the dialog opened by LoginResultHandler.onStart, ending the two-step progress
            // display.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
