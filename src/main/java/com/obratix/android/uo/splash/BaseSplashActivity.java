/*
 * Shows a full-screen splash before handing control to a subclass. Unless a proxy hook or the
 * notShowSplash flag ends it early, each file under the bs_splash asset folder is shown in turn
 * with a fade-in, hold and fade-out, and then the abstract onSplashStop is called. onCreate fills
 * a queue of AssetSplash entries that all draw into one shared ImageView. The first onResume
 * starts playSplash, and each entry's end callback calls playSplash again until the queue is
 * empty. Every lifecycle callback is forwarded to the GameSdkProxyCommonImp from loadGameSdkProxy
 * whenever that object is non-null.
 */
package com.obratix.android.uo.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseSplashActivity extends Activity {
    protected GameSdkProxyCommonImp commonImp;
    /**
     * FIFO of pending images, filled once in onCreate and drained one entry per finished image by
     * playSplash.
     */
    private Queue<AssetSplash> mSplashList = new LinkedList<>();
    protected boolean notShowSplash = false;//不显示预览图
    /** Set once playback has started: a later resume must not start a second chain. */
    private boolean splashStarted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
            * 设置无标题的主题需要在 super.onCreate 之前设置
            */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        /*
         * 全屏显示
         * */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // From API 28 the window may extend into the short-edge display cutout, so the background
        // and image also cover the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        commonImp = loadGameSdkProxy();
        if (commonImp != null) {
            try {
                // Any Throwable from the report is swallowed, so a reporting failure can never
                // stop the splash from showing.
                ObraTixProxyHelper.doReport(this,"yybSplashCallback",null);
            }catch (Throwable e){
                //ignore
            }
            // A true result ends onCreate before any layout is built, leaving no content view and
            // an empty queue. The first resume then runs playSplash on that empty queue, which
            // goes straight to onSplashStop.
            boolean needStop = commonImp.onSplashCreate(this, savedInstanceState);
            if (needStop) {
                return;
            }
         }


        //notShowSplash 为 true 时不显示预览图，直接结束闪屏
        if(notShowSplash){
            onSplashStop();
            return;
        }

        FrameLayout rootLayout = new FrameLayout(this);
        final ImageView imageView = new ImageView(this);
        BSGameInfo gameInfo = BSGameInfo.getInstance();

        //让预览图全屏铺满
        if(TextUtils.equals(gameInfo.channelId, "20") ||TextUtils.equals(gameInfo.channelId,"70") ){
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }else{
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        rootLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Channels "32" and "21" get fixed background colours, and for "21" the colour depends on
        // orientation. All other channels use the overridable getBackgroundColor.
        if(TextUtils.equals(gameInfo.channelId,"32")){
            rootLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
        }else if(TextUtils.equals(gameInfo.channelId,"21")){
            if(isCurOriLand()){
                rootLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
            }else {
                rootLayout.setBackgroundColor(Color.WHITE);
            }
        }else{
            rootLayout.setBackgroundColor(getBackgroundColor());
        }


        // An IOException leaves list null, which the check below treats the same as an empty
        // folder.
        String[] list = null;
        try {
            list = getAssets().list("bs_splash");
        } catch (IOException ignore) {
        }

        // With nothing to show, onSplashStop runs at once and no content view is set. If
        // onSplashStop does not finish the activity, the first resume reaches onSplashStop a
        // second time through playSplash.
        if (list == null || list.length == 0) {
            onSplashStop();
        } else {
            // Entries are queued in the order AssetManager.list returns them, and each path is
            // prefixed with the folder, e.g. "a.png" becomes "bs_splash/a.png".
            for (String s : list) {
                mSplashList.add(new AssetSplash(imageView, "bs_splash/" + s));
            }

            setContentView(rootLayout);
        }
    }

    /**
     * Default has no proxy, so every forwarding call below is skipped. A subclass returns an
     * implementation to receive the splash lifecycle callbacks, each sent after the matching super
     * call.
     */
    protected GameSdkProxyCommonImp loadGameSdkProxy() {
        return null;
    }

    /**
     * 可被子类 override 以自定义 splash 背景色。 默认为白色。
     */
    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commonImp != null) {
            commonImp.onSplashActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commonImp != null) {
            commonImp.onSplashDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (commonImp != null) {
            commonImp.onSplashNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commonImp != null) {
            commonImp.onSplashPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (commonImp != null) {
            commonImp.onSplashRestart(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (commonImp != null) {
            commonImp.onSplashSaveInstanceState(this, outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (commonImp != null) {
            commonImp.onSplashStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (commonImp != null) {
            commonImp.onSplashStop(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing plays once the activity is finishing. The first resume starts playback, and each
        // image's end takes the next queued one; pausing stops nothing, so a later resume has
        // nothing to restart.
        if (!isFinishing() && !splashStarted) {
            splashStarted = true;
            playSplash();
        }

        if (commonImp != null) {
            commonImp.onSplashResume(this);
        }
    }

    /**
     * Chains the queue through the listener. For two files a and b: a plays, its end calls
     * playSplash, b plays, its end calls playSplash, poll returns null, and onSplashStop runs.
     * Every step runs on the main thread, because it is entered from onResume, onPostExecute or an
     * animation callback.
     */
    private void playSplash() {
        AssetSplash splash = mSplashList.poll();
        if (splash == null) {
            onSplashStop();
            return;
        }

        SplashListener listener = new SplashListener() {
            @Override
            public void onStop() {
                playSplash();
            }
        };

        splash.play(this, listener);
    }

    protected abstract void onSplashStop();

    /**
     * Fired once per AssetSplash when it is done, whether the image was shown or could not be
     * decoded.
     */
    interface SplashListener {
        void onStop();
    }

    /*
    * 获取当前屏幕方向是否为横屏
    * */
    private boolean isCurOriLand(){
        // Starts as true, so an orientation that is neither landscape nor portrait, or an
        // exception while reading the configuration, counts as landscape.
        boolean isLand=true;
        try {
            Configuration configuration = getResources().getConfiguration(); //获取设置的配置信息
            int orientation = configuration.orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLand=true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLand=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isLand;
    }
    /**
     * One queued image: an asset path plus the ImageView shared by every entry.
     */
    private static class AssetSplash {
        String path;
        ImageView image;

        AssetSplash(ImageView image, String assetPath) {
            this.path = assetPath;
            this.image = image;
        }

        /**
         * Decodes the bitmap off the main thread and displays it in onPostExecute. The stream is
         * closed by try-with-resources. A null bitmap, from an IOException or from content
         * decodeStream cannot read, skips the animation and goes straight to the listener, so a
         * bad file never stalls the chain.
         */
        void play(final Activity context, final SplashListener listener) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try (InputStream in = context.getAssets().open(path)) {
                        return BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        LogUtils.w("decode asset image failed: " + path);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result == null) {
                        listener.onStop();
                    } else {
                        image.setImageBitmap(result);
                        Animation anim = getSplashAnimation();
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                image.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hiding the view after fade-out leaves only the background
                                // between images; the next animation's start makes the view
                                // visible again.
                                image.setVisibility(View.INVISIBLE);
                                listener.onStop();
                            }
                        });

                        image.startAnimation(anim);
                    }
                }
            }.execute();
        }

        /**
         * Each image fades in over 0–500 ms, stays visible until 1500 ms, then fades out until
         * 2000 ms, so one image lasts about two seconds. AnimationSet(false) lets each child keep
         * its own interpolator.
         */
        Animation getSplashAnimation() {
            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(500);

            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(1500);
            fadeOut.setDuration(500);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeIn);
            animation.addAnimation(fadeOut);
            return animation;
        }
    }
}
