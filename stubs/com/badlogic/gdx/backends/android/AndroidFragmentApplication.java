// Stand-in for libGDX's Android backend fragment (gdx-backend-android, a GPU host): it runs the
// app's own ApplicationListener on libGDX's headless backend (mock GL, a render loop on its own
// thread, internal files read from the app's assets) and follows the fragment's lifecycle.
package com.badlogic.gdx.backends.android;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

public class AndroidFragmentApplication extends Fragment {

    public interface Callbacks {
        void exit();
    }

    protected HeadlessApplication application;
    protected ApplicationListener listener;
    private boolean paused;

    public View initializeForView(ApplicationListener listener) {
        return initializeForView(listener, new AndroidApplicationConfiguration());
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.updatesPerSecond = 60;
        GL30 gl = HeadlessGL.create();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = config.useGL30 ? gl : null;
        AndroidFiles files = new AndroidFiles(requireContext().getAssets());
        this.application = new HeadlessApplication(new ApplicationListener() {
            @Override public void create() { Gdx.files = files; listener.create(); }
            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void render() { listener.render(); }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }
        }, headless);
        return new FrameLayout(requireContext());
    }

    @Override
    public void onPause() {
        if (application != null && !paused) {
            paused = true;
            application.postRunnable(listener::pause);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (application != null && paused) {
            paused = false;
            application.postRunnable(listener::resume);
        }
    }

    @Override
    public void onDestroy() {
        if (application != null) {
            application.exit();
            application = null;
        }
        super.onDestroy();
    }

    /** Runs the runnable on the activity's UI thread, as the backend's own method does. */
    public void runOnUiThread(Runnable runnable) {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    public void exit() {
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).exit();
        }
    }
}
