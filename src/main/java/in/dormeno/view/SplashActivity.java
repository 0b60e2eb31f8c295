/*
 * Splash screen that fades the splash image in and out while it loads the environment config and
 * then the app config. It opens PlayerActivity only once the animation has ended and the app
 * config has arrived. Three flags coordinate these two independent events, so whichever finishes
 * second decides whether to navigate or to show the retry button. A failed environment config
 * request shows the retry button at once, and retry restarts the chain from the environment
 * config.
 */
package in.dormeno.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.dormeno.core.net.callback.ConfigCallback;
import in.dormeno.core.net.callback.EnvConfigCallback;
import in.dormeno.core.net.ApiClient;
import in.dormeno.common.util.Navigator;
import in.dormeno.common.util.WarnLog;
import in.dormeno.base.BaseActivity;
import in.dormeno.game.R;
import in.dormeno.model.ConfigManager;
import in.dormeno.model.bean.Config;
import in.dormeno.model.bean.EnvConfig;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.splash_image)
    ImageView splash_image;
    @BindView(R.id.bt_retry)
    Button bt_retry;

    @BindView(R.id.content)
    FrameLayout content;

    /**
     * Set when the animation ends before the config has loaded, so a later config callback knows
     * it may act immediately.
     */
    private boolean animationEnded = false;
    private boolean configLoaded = false;
    private boolean configFailed = false;

    /**
     * Length of each half of the animation in milliseconds; with one reversed repeat the splash
     * lasts about 4000 ms.
     */
    private long splashDelayMillis = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);

        startSplashAnimation();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Starts the loading chain; the app config is requested only after the env config
        // succeeds.
        requestEnvConfig();
    }

    private void requestEnvConfig() {
        ApiClient.getInstance().loadEnvConfig(requestQueue, new EnvConfigLoader());
    }

    private void requestConfig() {
        ApiClient.getInstance().loadAppConfig(requestQueue, new ConfigLoader());
    }

    public void showRetryButton() {
        bt_retry.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bt_retry)
    public void onRetryClick(View v) {
        bt_retry.setVisibility(View.GONE);
        requestEnvConfig();
    }

    private void startSplashAnimation() {
        // Fades from 0 to 1 over 2000 ms. REVERSE with repeat count 1 then fades back to 0 over
        // another 2000 ms, and fillAfter keeps that final transparent state.
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(splashDelayMillis);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(1);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("onAnimationStart", animation.toString());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("onAnimationEnd", animation.toString());
                // If the config is already in, navigate now; if it failed, show retry; otherwise
                // record the end and leave navigation to ConfigLoader.
                if (configLoaded) {
                    gotoPlayer();
                } else if (configFailed) {
                    showRetryButton();
                    animationEnded = true;
                } else {
                    animationEnded = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.e("onAnimationRepeat", animation.toString());
            }
        });
        splash_image.setAnimation(alpha);
    }

    private void handleUpgrade() {

    }

    private boolean isUpgradeNeeded() {
        return false;
    }

    private void gotoPlayer() {
        Navigator.start(getActivity(), PlayerActivity.class);

        finish();
    }

    @Override
    protected void onDestroy() {
        if (content != null)
            content.clearAnimation();
        super.onDestroy();
    }

    private class EnvConfigLoader extends EnvConfigCallback {
        @Override
        public void onSuccess(EnvConfig envConfig) {
            WarnLog.warn(tag, "envConfig:" + envConfig.toString());
            // The env config is stored before the app config is requested.
            ConfigManager.getInstance().setEnvConfig(envConfig);
            requestConfig();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            showRetryButton();
        }
    }

    private class ConfigLoader extends ConfigCallback {
        @Override
        public void onSuccess(Config config) {
            WarnLog.warn(tag, "config:" + config.toString());

            ConfigManager.getInstance().setConfig(config);

            if (isUpgradeNeeded()) {
                handleUpgrade();
            }

            // While the animation is still running, this only records success, and onAnimationEnd
            // performs the navigation.
            if (animationEnded) {
                gotoPlayer();
            } else {
                configLoaded = true;
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // Same hand-off for failure: retry is shown now only if the animation has already
            // ended.
            if (animationEnded) {
                showRetryButton();
            } else {
                configFailed = true;
            }
            WarnLog.warn(tag, "read config fail:" + errorCode + " msg:" + errorMsg);
        }
    }

}
