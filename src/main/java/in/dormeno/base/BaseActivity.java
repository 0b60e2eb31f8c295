/*
 * Gives each screen a Volley queue that lives from onCreate to onDestroy, and a fixed init order:
 * the subclass sets its layout in onCreate, then onInit and initData run once creation is done.
 */
package in.dormeno.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the app's screens: binds the views once the content view is set, then calls onInit and
 * initData; requestQueue and requestTag are what the screens hand to ApiClient.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String tag = getClass().getSimpleName();
    protected final String requestTag = getClass().getName();
    protected RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application context so the queue holds no reference to the activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding needs the layout's views to exist, so it follows super; only this int overload
        // binds.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate follows onCreate and onStart, so the subclass layout is already set and
        // bound when these hooks run.
        onInit(savedInstanceState);
        initData(savedInstanceState);
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads, which would otherwise outlive the screen.
        requestQueue.stop();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }
}
