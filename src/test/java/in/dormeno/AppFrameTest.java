/*
 * Robolectric tests of the app frame: the player screen's login check, the headers that
 * AppStringRequest and AppJsonRequest add, the welcome screen's timed and tapped results, the
 * debug prefs with WarnLog, and the stats database that DatabaseManager opens. Each test builds
 * its activities with setup(), which runs the lifecycle through onResume, so BaseActivity's
 * initData has run before the assertions.
 */
package in.dormeno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;

import in.dormeno.common.net.request.AppJsonRequest;
import in.dormeno.common.net.request.AppStringRequest;
import in.dormeno.common.util.WarnLog;
import in.dormeno.game.R;
import in.dormeno.iqingstat.db.DatabaseManager;
import in.dormeno.iqingstat.db.gen.DaoSession;
import in.dormeno.model.bean.User;
import in.dormeno.model.prefs.DebugConfig;
import in.dormeno.model.prefs.PrefsManager;
import in.dormeno.view.LoginActivity;
import in.dormeno.view.PlayerActivity;
import in.dormeno.view.WelcomeActivity;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    @Test
    public void playerWithoutGameTokenOpensLoginForResult() {
        // Empty token: initData must start LoginActivity for a result.
        PrefsManager.getInstance().putString("game_token", "");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        PrefsManager.getInstance().putString("game_token", "token-1");
        // A fresh activity with a token stored starts nothing for a result.
        PlayerActivity signedIn = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertNull(shadowOf(signedIn).getNextStartedActivityForResult());
    }

    @Test
    public void requestsCarryTheAppHeadersAndTheStoredToken() throws Exception {
        PrefsManager.getInstance().putString("game_token", "");
        // Null listeners suffice because the request is never queued; only its headers are read.
        Map<String, String> headers = new AppStringRequest("sid=1", Request.Method.GET, 1000, "http://api.example/", null, null).getHeaders();
        assertEquals("v3", headers.get("AppVersion"));
        assertEquals("android", headers.get("System"));
        // Version joins model, SDK level and release with commas, so model X on SDK 28 with
        // release 9 gives X,28,9.
        assertEquals(Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, headers.get("Version"));
        assertEquals(Build.SERIAL, headers.get("GUID"));
        assertEquals("1", headers.get("Build"));
        assertEquals("sid=1", headers.get("Cookie"));
        // There is no token header while the stored game_token is empty.
        assertNull(headers.get("token"));

        PrefsManager.getInstance().putString("game_token", "token-1");
        // The JSON request carries the same app headers and adds the stored token under the key
        // token.
        headers = new AppJsonRequest(new JSONObject(), "", Request.Method.POST, 1000, "http://api.example/", null, null).getHeaders();
        assertEquals("v3", headers.get("AppVersion"));
        assertEquals("1", headers.get("Build"));
        assertEquals("token-1", headers.get("token"));
    }

    @Test
    public void welcomeShowsTheUserThenReturnsOkAfterThreeSeconds() {
        User user = new User();
        user.setMobile("13800000000");
        user.setAvatar("http://cdn.example/avatar.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("user", user);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();

        // The avatar view gets a drawable, and the name line formats activity_welcome_tips with
        // the user's mobile.
        assertNotNull(((ImageView) welcome.findViewById(R.id.iv_avatar)).getDrawable());
        assertEquals(welcome.getString(R.string.activity_welcome_tips, "13800000000"),
                ((TextView) welcome.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(!welcome.isFinishing());
        // Advances the main looper's clock by 3 s, running the delayed finish without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        WelcomeActivity changed = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // Tapping tv_change before the delay finishes the screen as cancelled.
        changed.findViewById(R.id.tv_change).performClick();
        assertTrue(changed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(changed).getResultCode());
    }

    @Test
    public void debugSettingsSwitchWarnLogAndKeepDanmuValues() {
        // WarnLog reads enable_log once, when it is first used: nothing else here uses it.
        DormeNoApp.getInstance().getSharedPreferences("settingsp", Context.MODE_PRIVATE)
                .edit().putBoolean("enable_log", true).commit();
        WarnLog.warn("AppFrameTest", "logged");
        // WarnLog writes under a warn-prefixed tag, so the lookup uses that form of the tag.
        assertEquals("logged", ShadowLog.getLogsForTag("warn：AppFrameTest").get(0).msg);

        DebugConfig config = DebugConfig.getInstance();
        // 100 is the danmu speed before anything is set; each setter's value reads back unchanged.
        assertEquals(100, config.getDanmuSpeed());
        config.setDanmuSpeed(30);
        config.setDanmuDensity(40);
        config.setDanmuAlpha(50);
        assertEquals(30, config.getDanmuSpeed());
        assertEquals(40, config.getDanmuDensity());
        assertEquals(50, config.getDanmuAlpha());
    }

    @Test
    public void daoSessionOpensTheStatsDatabase() {
        // No setup here: DormeNoApp.onCreate has already run DatabaseManager.init for the test
        // application.
        DaoSession session = DatabaseManager.getInstance().getDaoSession();
        SQLiteDatabase db = (SQLiteDatabase) session.getDatabase().getRawDatabase();
        assertTrue(db.isOpen());
        // The raw SQLite file sits at the app's database path for the name iqingstat.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("iqingstat").getPath(), db.getPath());
    }
}
