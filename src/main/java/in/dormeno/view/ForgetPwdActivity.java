/*
 * Password reset screen: the user enters a mobile number, requests an SMS code, then submits the
 * code and a new password. Requesting a code validates the number, locks the button and starts a
 * 60-second countdown on the main thread before the request is sent, so the lock lasts the full
 * minute whether or not the request succeeds. Submitting checks the mobile number, code and
 * password in that order and calls resetPassword only when all three pass; success shows a toast
 * and closes. Both callbacks share one progressDialog field, shown in onStart and dismissed in
 * onFinish.
 */
package in.dormeno.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import in.dormeno.base.BaseActivity;
import in.dormeno.core.net.ApiClient;
import in.dormeno.core.net.callback.RegisterCodeCallback;
import in.dormeno.core.net.callback.StringCallback;
import in.dormeno.common.util.InputValidator;
import in.dormeno.common.util.ToastUtil;
import in.dormeno.common.util.WarnLog;
import in.dormeno.game.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ForgetPwdActivity extends BaseActivity {

    @BindView(R.id.password_edit)
    EditText passwordEdit;
    @BindView(R.id.mobile_edit)
    EditText mobileEdit;
    @BindView(R.id.msgcode_edit)
    EditText msgcodeEdit;
    @BindView(R.id.msgcode_btn)
    Button msgcodeBtn;
    @BindView(R.id.iv_see)
    ImageView ivSee;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.forget_tv)
    TextView forget;

    private ProgressDialog progressDialog;

    /**
     * Seconds left on the code button. It is reset to 60 when the countdown ends, so the next
     * request starts again from 60.
     */
    private int countdownSeconds = 60;
    private String mobileNumber;
    private Disposable countdownDisposable;
    /**
     * Read and flipped by showPwd on every tap. When true, the next tap shows plain text; when
     * false, it masks the text again.
     */
    private boolean passwordVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
    }

    @OnClick(R.id.iv_see)
    public void showPwd(View view) {
        if (passwordVisible) {//再次点击参数为false
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        }
        passwordVisible = !passwordVisible;
        passwordEdit.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEdit.getText();
        // Selection.setSelection needs a Spannable, so the cursor moves only when the text is one.
        // Passing the length puts the cursor after the last character.
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    @OnClick(R.id.close)
    public void onCloseClick(View v) {
        finish();
    }

    @OnClick(R.id.msgcode_btn)
    public void onMsgbtnClick(View v) {
        // Trimmed, so leading or trailing spaces do not fail validation; the trimmed value is also
        // what gets sent.
        mobileNumber = mobileEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mobileNumber)) {
            ToastUtil.show(getContext(), getString(R.string.activity_register_empty_mobile));
            return;
        }
        if (!InputValidator.isMobileValid(mobileNumber)) {
            ToastUtil.show(getContext(), getString(R.string.activity_register_invalid_mobile));
            return;
        }

        // Disabling clicks first stops a second tap from starting another countdown and request
        // while this one runs.
        msgcodeBtn.setClickable(false);

        // The initial delay is 0 and the period is 1 second, so the first tick runs at once: 60
        // becomes 59 and the button reads 59S. The 60th tick reaches 0, restores the label and
        // clickability, and disposes the task.
        countdownDisposable = AndroidSchedulers.mainThread().schedulePeriodicallyDirect(new Runnable() {
            @Override
            public void run() {
                countdownSeconds -= 1;

                if (countdownSeconds == 0) {
                    countdownSeconds = 60;
                    msgcodeBtn.setClickable(true);
                    msgcodeBtn.setText(getString(R.string.activity_register_msgcode_button));
                    // Reaching 0 takes 60 ticks, so countdownDisposable has long been assigned by
                    // the time this line runs.
                    countdownDisposable.dispose();
                } else {
                    msgcodeBtn.setText(countdownSeconds + "S");
                }
            }
        }, 0, 1, TimeUnit.SECONDS);

        WarnLog.warn(tag, "requestVerify:" + mobileNumber);

        // The dialog shown here is not cancelable (last argument false), so it stays until
        // onFinish dismisses it.
        RegisterCodeCallback requestVerifyCallback = new RegisterCodeCallback() {

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess() {
                WarnLog.warn(tag, "request verify success");
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                switch (code) {
                    // Code 9 gets a dedicated string resource; any other code shows the server's
                    // message as received.
                    case 9:
                        ToastUtil.show(getApplicationContext(), R.string.common_error_auth_9);
                        break;
                    default:
                        ToastUtil.show(getApplicationContext(), msg);
                        break;
                }
            }
        };
        // The request goes out after the countdown has started, so the button stays locked for the
        // full 60 seconds whatever the result.
        ApiClient.getInstance().sendResetCode(requestTag, mobileNumber, requestVerifyCallback);
    }

    /**
     * Submits the reset. Only the first failing check gets an error and focus. The mobile number
     * is checked here only for emptiness, not format, and unlike onMsgbtnClick the values are used
     * untrimmed.
     */
    @OnClick(R.id.forget_tv)
    public void onRegisterClick(View v) {
        String mobileString = mobileEdit.getText().toString();
        String verifyString = msgcodeEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(mobileString)) {
            mobileEdit.setError(getString(R.string.activity_register_empty_mobile));
            mobileEdit.requestFocus();
        } else if (!InputValidator.isCodeValid(verifyString)) {
            msgcodeEdit.setError(getString(R.string.activity_register_invalid_verify_code));
            msgcodeEdit.requestFocus();
        } else if (!InputValidator.isPasswordValid(passwordString)) {
            passwordEdit.setError(getString(R.string.activity_register_invalid_password));
            passwordEdit.requestFocus();
        } else {
            ApiClient.getInstance().resetPassword(requestTag, mobileString, verifyString, passwordString, new ResetPasswordCallback());
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown disposes itself only on reaching 0. Disposing here stops ticks that would
        // otherwise update the button after the activity is destroyed.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Handles the reset result. Its dialog is cancelable (last argument true), unlike the one for
     * the code request.
     */
    private class ResetPasswordCallback extends StringCallback {
        @Override
        public void onSuccess(String data) {
            ToastUtil.show(getApplicationContext(), R.string.activity_change_password_success);
            finish();
        }

        @Override
        public void onStart() {
            super.onStart();
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
        }

        @Override
        public void onError(int code, String msg) {
            // Every error shows the same generic failure message; the code and msg are not
            // displayed.
            ToastUtil.show(getApplicationContext(), R.string.activity_change_password_fail);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
