/*
 * Player screen that checks for a stored game token once it is created and, when there is none,
 * opens LoginActivity for a result.
 */
package in.dormeno.view;

import android.os.Bundle;
import android.text.TextUtils;

import in.dormeno.base.BaseActivity;
import in.dormeno.common.util.Navigator;
import in.dormeno.game.R;
import in.dormeno.model.prefs.PrefsManager;

/**
 * The game's player screen; a player that has no game token stored signs in first.
 */
public class PlayerActivity extends BaseActivity {

    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initData runs from BaseActivity.onPostCreate, after the layout is set; a missing token
        // reads as the default, so both missing and blank tokens open login.
        if (TextUtils.isEmpty(PrefsManager.getInstance().getString("game_token", ""))) {
            Navigator.startForResult(getActivity(), LoginActivity.class, REQUEST_LOGIN);
        }
    }
}
