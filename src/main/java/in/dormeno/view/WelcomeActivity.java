/*
 * Welcome banner that shows the signed-in user's avatar and mobile number and slides the banner in
 * and back out. It closes itself after 3 seconds with RESULT_OK, unless the user taps change,
 * which closes it with RESULT_CANCELED.
 */
package in.dormeno.view;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import in.dormeno.DensityUtil;
import in.dormeno.base.BaseActivity;
import in.dormeno.game.R;
import in.dormeno.model.bean.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.rv_content)
    RelativeLayout relativeLayout;

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;

    private Disposable disposable;

    private AnimationSet  animationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Slides the banner down 50 dp into place over 500 ms, then from 2000 ms back up 50 dp
        // over 500 ms. fillAfter keeps it out of view after 2500 ms.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new LinearInterpolator());

        TranslateAnimation show = new TranslateAnimation(0.0f, 0.0f,
                -DensityUtil.dpToPx(this, 50), 0.0f);
        show.setDuration(500);
        show.setStartOffset(0);
        animationSet.addAnimation(show);

        TranslateAnimation miss = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                -DensityUtil.dpToPx(this, 50));
        miss.setDuration(500);
        miss.setStartOffset(2000);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(miss);

        relativeLayout.startAnimation(animationSet);

        // The launching intent must carry a serialized User under "user"; its avatar and mobile
        // number fill the banner.
        User user = (User) getIntent().getSerializableExtra("user");

        // The avatar is scaled to 40 x 40 pixels, with the default icon shown while it loads.
        Picasso.with(this).load(user.getAvatar()).resize(40, 40).placeholder(R.mipmap.icon_user_avatar).into(ivAvatar);
        tvName.setText(getString(R.string.activity_welcome_tips, user.getMobile()));


        // Fires once on the main thread at 3 s, after the slide-out has finished at 2.5 s.
        disposable = AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                disposable.dispose();
                setResult(RESULT_OK);
                finishWelcome();
            }
        }, 3, TimeUnit.SECONDS);

    }

    @OnClick(R.id.tv_change)
    public void onChangeClick(View v) {

        // Cancels the timed close so it cannot later overwrite RESULT_CANCELED with RESULT_OK.
        disposable.dispose();

        setResult(RESULT_CANCELED);
        finishWelcome();
    }

    public void finishWelcome() {
        finish();
        // Zero for both resources disables the exit transition, so the screen disappears without
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        animationSet.cancel();
        animationSet.reset();
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        super.onDestroy();
    }
}
