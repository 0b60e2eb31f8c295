/*
 * Drives LoginActivity under Robolectric against answers queued on TestApi and checks the two-step
 * sign-in. A POST to /user/login/ with mobile and password returns an ac_code. A second POST to
 * /game/token/ trades that code for a token, which ends up in PrefsManager before the activity
 * finishes with RESULT_OK. Every test fills the form and presses the button through signIn, then
 * reads the recorded requests back in order with api.take(). Failures are observed two ways: as
 * the latest toast, and as LoginFailedEvent posts counted by this class on the default EventBus.
 */
package in.dormeno.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import in.dormeno.TestApi;
import in.dormeno.game.R;
import in.dormeno.model.event.LoginFailedEvent;
import in.dormeno.model.prefs.PrefsManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static in.dormeno.TestApi.click;
import static in.dormeno.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private TestApi api;
    private LoginActivity login;
    /**
     * Counts LoginFailedEvent posts. The failure test waits for 1 and then for 2, so each failed
     * attempt has to post exactly one event for those waits to line up.
     */
    private int loginFailures;

    @Before
    public void setUp() throws Exception {
        api = new TestApi();
        api.envConfigLoaded();
        // The default bus is shared by the whole test process, so this registration is paired with
        // the unregister in tearDown. Without that, an old test instance would keep receiving
        // events and counting them.
        EventBus.getDefault().register(this);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLoginFailed(LoginFailedEvent event) {
        loginFailures++;
    }

    /**
     * Both fields are set before the click, so each call replaces whatever an earlier signIn left
     * in them.
     */
    private void signIn(String mobile, String password) {
        ((EditText) login.findViewById(R.id.mobile_edit)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        click(login.findViewById(R.id.login_btn));
    }

    /**
     * Parses the recorded request's UTF-8 body as JSON, the form in which the activity sends its
     * fields.
     */
    private static JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void loginTradesTheAcCodeForAGameTokenAndReturnsOk() throws Exception {
        api.answer("/user/login/", "{\"code\":0,\"data\":{\"ac_code\":\"ac-1\"}}");
        api.answer("/game/token/", "{\"code\":0,\"data\":{\"token\":\"token-1\"}}");
        signIn("13800000000", "secret");

        // Requests come back in the order they were sent. The login call must come first, and the
        // token call must carry the ac_code from the first answer, here ac-1.
        RecordedRequest first = api.take();
        assertEquals("POST http://quin.example/user/login/ HTTP/1.1", first.getRequestLine());
        JSONObject credentials = body(first);
        assertEquals("13800000000", credentials.getString("mobile"));
        assertEquals("secret", credentials.getString("password"));
        RecordedRequest second = api.take();
        assertEquals("POST http://quin.example/game/token/ HTTP/1.1", second.getRequestLine());
        assertEquals("ac-1", body(second).getString("ac_code"));

        // The activity finishes only after the token answer has been handled, so the test waits
        // for that instead of asserting at once; the token is then stored in prefs under
        // game_token.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("token-1", PrefsManager.getInstance().getString("game_token", ""));
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        signIn("", "secret");
        assertEquals(login.getString(R.string.activity_login_error_empty_mobile),
                ((EditText) login.findViewById(R.id.mobile_edit)).getError().toString());
        signIn("13800000000", "");
        assertEquals(login.getString(R.string.activity_login_error_empty_password),
                ((EditText) login.findViewById(R.id.password_edit)).getError().toString());
        // Neither empty field produced a request, so validation stops both attempts before any
        // network call.
        assertEquals(0, api.server.getRequestCount());
    }

    @Test
    public void failuresToastAndPostLoginFailed() throws Exception {
        // For a non-zero code with a msg, the toast shows the server's msg word for word.
        api.answer("/user/login/", "{\"code\":5,\"msg\":\"手机号或密码错误\"}");
        signIn("13800000000", "wrong");
        waitFor(() -> loginFailures == 1);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // A token answer without a token is a failure too, told with the error code.
        api.answer("/user/login/", "{\"code\":0,\"data\":{\"ac_code\":\"ac-2\"}}");
        api.answer("/game/token/", "{\"code\":0,\"data\":null}");
        signIn("13800000000", "secret");
        waitFor(() -> loginFailures == 2);
        // The answer's own code is 0, yet the toast is common_error formatted with -1; the failed
        // token step must also leave the activity open.
        assertEquals(login.getString(R.string.common_error, -1), ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void closeCancelsAndRegistrationLogsInAtOnce() throws Exception {
        click(login.findViewById(R.id.forget_pwd_tv));
        // Each link opens its screen for result with a fixed request code: 7 for the
        // forgotten-password screen and 6 for registration. receiveResult below finds the code
        // again through register.intent.
        assertEquals(7, shadowOf(login).getNextStartedActivityForResult().requestCode);
        click(login.findViewById(R.id.register_tv));
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(6, register.requestCode);

        // The automatic login is answered with a failure so that it cannot finish the activity
        // with RESULT_OK before the close button is checked.
        api.answer("/user/login/", "{\"code\":5,\"msg\":\"手机号或密码错误\"}");
        // A RESULT_OK from registration carrying mob and pwd extras starts a login at once with
        // those values, without touching the form or the login button.
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK,
                new Intent().putExtra("mob", "13900000000").putExtra("pwd", "fresh"));
        JSONObject credentials = body(api.take());
        assertEquals("13900000000", credentials.getString("mobile"));
        assertEquals("fresh", credentials.getString("password"));

        // Close still finishes with RESULT_CANCELED after a failed login.
        click(login.findViewById(R.id.close));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }
}
