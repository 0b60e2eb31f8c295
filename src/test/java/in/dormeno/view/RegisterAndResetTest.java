/*
 * Exercises RegisterActivity and ForgetPwdActivity against answers queued on TestApi; the two
 * screens share the mobile, SMS code and password fields and the code button. Each flow first asks
 * for a code, which starts a visible countdown on the button, then submits the code and password.
 * On success, registration returns the new account to its caller, while the reset screen closes
 * with a toast. The tests also pin how errors surface: field errors for invalid form input, a
 * toast for an empty mobile at code request, a local string for some server codes and the server's
 * own msg for others.
 */
package in.dormeno.view;

import android.app.Activity;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import in.dormeno.TestApi;
import in.dormeno.game.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static in.dormeno.TestApi.click;
import static in.dormeno.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {

    private TestApi api;

    @Before
    public void setUp() throws Exception {
        api = new TestApi();
        api.envConfigLoaded();
    }

    /**
     * Works for both screens because they use the same three view ids. An empty string clears a
     * field rather than leaving its old value.
     */
    private static void fill(Activity screen, String mobile, String code, String password) {
        ((EditText) screen.findViewById(R.id.mobile_edit)).setText(mobile);
        ((EditText) screen.findViewById(R.id.msgcode_edit)).setText(code);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(password);
    }

    /**
     * Returns the field's error text, or null while none is set.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void registerRequestsACodeCountsDownAndReturnsTheAccount() throws Exception {
        api.answer("/user/register_code/", "{\"code\":0,\"data\":null}");
        api.answer("/user/register/", "{\"code\":0,\"data\":{}}");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView codeButton = register.findViewById(R.id.msgcode_btn);
        fill(register, "13800000000", "123456", "secret1");

        click(codeButton);
        // The mobile goes in the JSON body. Right after the request the button reads 59S and is
        // not clickable while the countdown runs.
        assertEquals("13800000000", new JSONObject(api.take().getBody().readUtf8()).getString("mobile"));
        assertEquals("59S", codeButton.getText().toString());
        assertTrue(!codeButton.isClickable());

        // Registration sends the typed code and password without another click on the code button.
        click(register.findViewById(R.id.register_tv));
        JSONObject sent = new JSONObject(api.take().getBody().readUtf8());
        assertEquals("123456", sent.getString("code"));
        assertEquals("secret1", sent.getString("password"));
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result extras mob and pwd are what LoginActivity reads from this result to log the
        // new account in straight away.
        assertEquals("13800000000", shadowOf(register).getResultIntent().getStringExtra("mob"));
        assertEquals("secret1", shadowOf(register).getResultIntent().getStringExtra("pwd"));
    }

    @Test
    public void codeRequestErrorsAndTheEndOfTheCountdown() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView codeButton = register.findViewById(R.id.msgcode_btn);
        // With an empty mobile, the code button shows a toast instead of setting a field error,
        // and sends nothing.
        click(codeButton);
        assertEquals(register.getString(R.string.activity_register_empty_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.server.getRequestCount());

        api.answer("/user/register_code/", "{\"code\":9,\"msg\":\"too often\"}");
        fill(register, "13800000000", "", "");
        click(codeButton);
        api.take();
        // Error 9 is shown with the local common_error_auth_9 string, not the server's msg, while
        // error 3 below is shown word for word. The take before each wait drains the recorded
        // request.
        waitFor(() -> register.getString(R.string.common_error_auth_9).equals(ShadowToast.getTextOfLatestToast()));

        // Moving the main looper on by 59 s must bring back the button's label and make it
        // clickable again, so that a new code can be requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(register.getString(R.string.activity_register_msgcode_button), codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
        api.answer("/user/register_code/", "{\"code\":3,\"msg\":\"该手机号已注册\"}");
        click(codeButton);
        api.take();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerChecksEachFieldInTurnAndTheEyeShowsThePassword() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "", "123456", "secret1");
        // Checks run in field order: an empty mobile is reported before the code is looked at, and
        // then a five-digit code is rejected on the code field.
        click(register.findViewById(R.id.register_tv));
        assertEquals(register.getString(R.string.activity_register_empty_mobile), error(register, R.id.mobile_edit));
        fill(register, "13800000000", "12345", "secret1");
        click(register.findViewById(R.id.register_tv));
        assertEquals(register.getString(R.string.activity_register_invalid_verify_code), error(register, R.id.msgcode_edit));
        // Each of these is rejected: one character, non-ASCII text and 25 characters; secret1 is
        // accepted in the other test.
        for (String password : new String[] {"a", "密码123", "abcdefghijklmnopqrstuvwxy"}) {
            fill(register, "13800000000", "123456", password);
            ((EditText) register.findViewById(R.id.password_edit)).setError(null);
            click(register.findViewById(R.id.register_tv));
            // The password serves as the assertion message, naming the value that failed.
            assertEquals(password, register.getString(R.string.activity_register_invalid_password), error(register, R.id.password_edit));
        }
        // None of these invalid forms reached the server.
        assertEquals(0, api.server.getRequestCount());

        EditText password = register.findViewById(R.id.password_edit);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye toggles the field between masked and plain text, and a second click masks it
        // again.
        click(register.findViewById(R.id.iv_see));
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(register.findViewById(R.id.iv_see));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordResetsWithTheCodeAndCloses() throws Exception {
        api.answer("/user/reset_code/", "{\"code\":0,\"data\":null}");
        api.answer("/user/reset_password/", "{\"code\":0,\"data\":\"ok\"}");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        fill(forget, "13800000000", "654321", "newpass");
        click(forget.findViewById(R.id.msgcode_btn));
        // The reset screen posts to its own /user/reset_code/ path on the same host and starts the
        // same 59S countdown.
        assertEquals("POST http://quin.example/user/reset_code/ HTTP/1.1", api.take().getRequestLine());
        assertEquals("59S", ((TextView) forget.findViewById(R.id.msgcode_btn)).getText().toString());

        click(forget.findViewById(R.id.forget_tv));
        JSONObject sent = new JSONObject(api.take().getBody().readUtf8());
        assertEquals("654321", sent.getString("code"));
        assertEquals("newpass", sent.getString("password"));
        // Success closes the screen with the activity_change_password_success toast; no result
        // code is checked here.
        waitFor(forget::isFinishing);
        assertEquals(forget.getString(R.string.activity_change_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedResetToastsAndStays() throws Exception {
        api.answer("/user/reset_code/", "{\"code\":9,\"msg\":\"too often\"}");
        api.answer("/user/reset_password/", "{\"code\":2,\"msg\":\"验证码错误\"}");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        fill(forget, "13800000000", "000000", "newpass");
        click(forget.findViewById(R.id.msgcode_btn));
        api.take();
        // A code 9 at reset gives the same common_error_auth_9 toast as at registration.
        waitFor(() -> forget.getString(R.string.common_error_auth_9).equals(ShadowToast.getTextOfLatestToast()));

        // Submitting still sends a request after the code request failed. Code 2 is shown as the
        // local activity_change_password_fail rather than the server msg, and the screen stays
        // open.
        click(forget.findViewById(R.id.forget_tv));
        api.take();
        waitFor(() -> forget.getString(R.string.activity_change_password_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!forget.isFinishing());
    }
}
