/*
 * Registration screen: it asks the server to send a verification code to a phone number, runs a
 * 60-second countdown on the code button while waiting, and then submits the number, code and
 * password to register. Both requests go through ApiClient on the shared requestQueue. Each
 * request has a callback that shows a blocking progress dialog on start and dismisses it on
 * finish. On a successful registration the screen returns RESULT_OK with the mobile number and
 * password as extras, then closes.
 */
package in.dormeno.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import in.dormeno.core.net.callback.RegisterCallback;
import in.dormeno.core.net.callback.RegisterCodeCallback;
import in.dormeno.core.net.ApiClient;
import in.dormeno.common.util.InputValidator;
import in.dormeno.common.util.ToastUtil;
import in.dormeno.common.util.WarnLog;
import in.dormeno.base.BaseActivity;
import in.dormeno.game.R;
import in.dormeno.model.bean.RegisterBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseActivity {


    @BindView(R.id.mobile_edit)
    EditText mobileEdit;
    @BindView(R.id.msgcode_edit)
    EditText msgcodeEdit;
    @BindView(R.id.msgcode_btn)
    AppCompatButton msgcodeBtn;
    @BindView(R.id.password_edit)
    EditText passwordEdit;
    @BindView(R.id.iv_see)
    ImageView ivSee;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.register_tv)
    TextView register;

    /**
     * Seconds left on the code button. It is reset to 60 when the countdown reaches zero, so the
     * next request starts a full minute again.
     */
    private int countdownSeconds = 60;

    /**
     * Shared by both request callbacks: each onStart replaces it and each onFinish dismisses
     * whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    /**
     * Periodic countdown task, kept so the tick can stop itself and onDestroy can stop it if the
     * screen closes mid-countdown.
     */
    private Disposable countdownDisposable;

    /**
     * True means the next tap on the eye icon reveals the password; it starts true, so the first
     * tap shows the text.
     */
    private boolean passwordVisible = true;

    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @OnClick(R.id.iv_see)
    public void showPwd(View view) {
        if (passwordVisible) {
            //密码可见
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        passwordEdit.postInvalidate();
        // Changing the transformation method can move the cursor, so the selection is put back at
        // the end of the text.
        CharSequence charSequence = passwordEdit.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }

    }

    @OnClick(R.id.close)
    public void onCloseClick(View view) {
        finish();
    }

    /**
     * 获取验证码
     */
    @OnClick(R.id.msgcode_btn)
    public void onMsgbtnClick(View view) {

        // Trimmed so that surrounding spaces do not affect the empty and format checks below.
        mobileNumber = mobileEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.show(getContext(), getString(R.string.activity_register_empty_mobile));
            return;
        }

        if (!InputValidator.isMobileValid(mobileNumber)) {
            ToastUtil.show(getContext(), getString(R.string.activity_register_invalid_mobile));
            return;
        }

        // The button stays unclickable until the countdown ends, which blocks repeat code requests
        // for 60 seconds.
        msgcodeBtn.setClickable(false);

        // Runs on the main thread every second with no initial delay. The first tick drops 60 to
        // 59 and shows "59S" at once. The 60th tick reaches 0, restores the button text and
        // clickability, and disposes the task.
        countdownDisposable = AndroidSchedulers.mainThread().schedulePeriodicallyDirect(new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    countdownSeconds = 60;
                    msgcodeBtn.setClickable(true);
                    msgcodeBtn.setText(getString(R.string.activity_register_msgcode_button));
                    countdownDisposable.dispose();
                } else {
                    msgcodeBtn.setText(countdownSeconds + "S");
                }
            }
        }, 0, 1, TimeUnit.SECONDS);


        WarnLog.warn(tag, "requestVerify:" + mobileNumber);

        RegisterCodeCallback requestVerifyCallback = new RegisterCodeCallback() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                WarnLog.warn(tag, "request verify success");
            }

            @Override
            public void onError(int errcode, String message) {
                super.onError(errcode, message);

                // Error code 9 gets a fixed localized auth message; any other code shows the
                // server's message as is.
                switch (errcode) {

                    case 9:
                        ToastUtil.show(getApplicationContext(), R.string.common_error_auth_9);
                        break;
                    default:
                        ToastUtil.show(getApplicationContext(), message);
                        break;
                }
            }
        };
        ApiClient.getInstance().sendRegisterCode(requestQueue, mobileNumber, requestVerifyCallback);
    }

    /**
     * 注册
     */
    @OnClick(R.id.register_tv)
    public void onRegisterClick(View v) {


        // Fields are read as typed, without trimming. The mobile number is only checked for being
        // empty here, while the code and password go through InputValidator.
        final String mobileString = mobileEdit.getText().toString();
        final String verifyString = msgcodeEdit.getText().toString();
        final String passwordString = passwordEdit.getText().toString();

        // Each failing check puts an error on its field, focuses it and returns before any request
        // is sent.
        if (TextUtils.isEmpty(mobileString)) {
            mobileEdit.setError(getString(R.string.activity_register_empty_mobile));
            mobileEdit.requestFocus();
            return;
        }

        if (!InputValidator.isCodeValid(verifyString)) {
            msgcodeEdit.setError(getString(R.string.activity_register_invalid_verify_code));
            msgcodeEdit.requestFocus();
            return;
        }

        if (!InputValidator.isPasswordValid(passwordString)) {
            passwordEdit.setError(getString(R.string.activity_register_invalid_password));
            passwordEdit.requestFocus();
            return;
        }

        RegisterCallback registerCallback = new RegisterCallback() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
            }

            @Override
            public void onSuccess(RegisterBean bean) {
                Intent intent = new Intent();
                intent.putExtra("mob", mobileString);
                intent.putExtra("pwd", passwordString);
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onError(int errcode, String message) {
                // Here every error code is passed to ToastUtil.showError together with the
                // message.
                ToastUtil.showError(getContext(), errcode, message);
            }
        };
        /**
         * 注册
         */
        ApiClient.getInstance().registerByCode(requestQueue, mobileString, verifyString, passwordString, registerCallback);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its tick does not touch the button after the activity is
        // destroyed. The null check covers a screen closed before any code request.
        if (countdownDisposable != null && !countdownDisposable.isDisposed())
            countdownDisposable.dispose();
        super.onDestroy();
    }
}
