/*
 * Sizes and orients the activity that hosts a CommonWebView, driven by its URL and by per-view
 * window-size settings. A device_orientation query parameter in the URL makes rotate lock the
 * activity to sensor portrait or landscape, and the prior orientation is recorded per activity so
 * that restore can put it back. setWindowSize stores a size mode and optional dimensions in static
 * weak maps keyed by view. Once the web view attaches to a window, the helper posts itself, and
 * run takes those entries out and resizes the web view's parent. Detaching the web view finishes
 * the hosting activity.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvalio.webcontainer.CommonWebView;

import java.util.WeakHashMap;

public class WebViewHelper implements Runnable,View.OnAttachStateChangeListener {

    /**
     * Size modes read by adjustContainerSize: 1 fills the display and 2 is a fixed 320x300 dp box.
     * 3 and 5 are fixed boxes whose long side follows the screen orientation, and 4 uses the
     * caller's width and height strings.
     */
    public static final int WEB_CONTAINER_SIZE_1 = 1;
    public static final int WEB_CONTAINER_SIZE_2 = 2;
    public static final int WEB_CONTAINER_SIZE_3 = 3;
    public static final int WEB_CONTAINER_SIZE_4 = 4;
    public static final int WEB_CONTAINER_SIZE_5 = 5;

    private CommonWebView commonWebView;
    private String url;

    /**
     * Keyed weakly by activity, so a collected activity drops its saved orientation even if
     * restore is never called.
     */
    private static final WeakHashMap<Activity, Integer> orientationWeakHashMap = new WeakHashMap<>();
    /**
     * Pending entries are keyed weakly by view and removed by run, so a size given to
     * setWindowSize is applied at most once.
     */
    private static WeakHashMap<View, Integer> windowSizeMap = new WeakHashMap<>();
    private static WeakHashMap<View, String> windowContainerWidthMap = new WeakHashMap<>();
    private static WeakHashMap<View, String> windowContainerHeightMap = new WeakHashMap<>();

    private static final String ORIENTATION = "device_orientation";
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";

    /**
     * Must be called before the web view attaches for run to see the values. The width and height
     * strings matter only for mode 4, where they must parse as integers.
     */
    public static void setWindowSize(View view,int windowSize,String windowContainerWidth,String windowContainerHeight){
        windowSizeMap.put(view,windowSize);
        windowContainerWidthMap.put(view,windowContainerWidth);
        windowContainerHeightMap.put(view,windowContainerHeight);
    }

    public void setCommonWebView(CommonWebView commonWebView){
        this.commonWebView = commonWebView;
        // Both setters do the same work, so whichever of url and web view is set second triggers
        // listener registration and rotation.
        if (commonWebView != null && !TextUtils.isEmpty(url)){
            try {
                commonWebView.addOnAttachStateChangeListener(this);
                Uri uri = Uri.parse(url);
                String orientation = uri.getQueryParameter(ORIENTATION);
                // rotate parses the URL again; this check only skips the call when the parameter
                // is absent or empty.
                if (!TextUtils.isEmpty(orientation)){
                    rotate(getActivity(commonWebView.getContext()),url);
                }
            }catch (Exception e){
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        if (commonWebView != null && !TextUtils.isEmpty(url)){
            try {
                commonWebView.addOnAttachStateChangeListener(this);
                Uri uri = Uri.parse(url);
                String orientation = uri.getQueryParameter(ORIENTATION);
                if (!TextUtils.isEmpty(orientation)){
                    rotate(getActivity(commonWebView.getContext()),url);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * @param activity
     * @param url      通过url控制activity的方向
     */
    public void rotate(Activity activity, String url) {
        if (activity == null)
            return;
        if (TextUtils.isEmpty(url))
            return;
        // The orientation before the first change is kept, so a second rotate does not overwrite
        // it and restore can put it back.
        int originOrientation = orientationWeakHashMap.containsKey(activity) ? orientationWeakHashMap.get(activity) : activity.getRequestedOrientation();
        try {
            Uri uri = Uri.parse(url);
            String orientation = uri.getQueryParameter(ORIENTATION);
            if (TextUtils.isEmpty(orientation))
                return;
            // Values are matched exactly, so "Landscape" or any other value changes nothing and
            // records no orientation. A URL ending in ?device_orientation=landscape locks the
            // activity to either landscape direction.
            if (orientation.equals(PORTRAIT)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                orientationWeakHashMap.put(activity, originOrientation);
            } else if (orientation.equals(LANDSCAPE)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientationWeakHashMap.put(activity, originOrientation);
            }
        } catch (Exception e) {
            return;
        }
    }

    public void restore(Activity activity) {
        if (activity == null)
            return;
        // Removing the entry means a second restore, or one with no earlier rotate, leaves the
        // orientation untouched.
        Integer originOrientation = orientationWeakHashMap.remove(activity);
        if (originOrientation != null) {
            activity.setRequestedOrientation(originOrientation);
        }
    }

    @Override
    public void run() {
        if (commonWebView != null && !TextUtils.isEmpty(url)){
            try {
                // All three entries are removed together even when windowSize is null, so stale
                // width and height strings never carry over to a later attach.
                Integer windowSize = windowSizeMap.remove(commonWebView);
                String windowContainerWidth = windowContainerWidthMap.remove(commonWebView);
                String windowContainerHeight = windowContainerHeightMap.remove(commonWebView);
                if (windowSize!= null)
                    adjustContainerSize(windowSize,windowContainerWidth,windowContainerHeight);
            }catch (Exception e){
            }
        }
    }

    /**
     * The parent of the web view must use RelativeLayout.LayoutParams, or the cast throws; run
     * swallows that, but a direct caller does not. An unknown mode leaves the params unchanged but
     * still reapplies them.
     */
    public void adjustContainerSize(int windowSize,String windowContainerWidth,String windowContainerHeight){
        Activity activity = getActivity(commonWebView.getContext());
        if (activity == null)
            return;
        View view = (View)commonWebView.getParent();
        if (view == null)
            return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        Point point = new Point();
        // Display size in pixels, used only by mode 1.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        if (WEB_CONTAINER_SIZE_1 == windowSize) {
            activity.getWindow().setBackgroundDrawableResource(getColorId(activity, "gsc_web_container_color_FFFFFFFF"));
            params.width = point.x;
            params.height = point.y;
        } else if (WEB_CONTAINER_SIZE_2 == windowSize) {
            // applyDimension scales dp by display density and the cast truncates. At density 2.75,
            // 320 dp becomes 880 px and 300 dp becomes 825 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics());
        } else if (WEB_CONTAINER_SIZE_3 == windowSize) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490, activity.getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, activity.getResources().getDisplayMetrics());
            }else {
                // In portrait the larger value goes to the height, so the box stays taller than it
                // is wide.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490, activity.getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, activity.getResources().getDisplayMetrics());
            }
        } else if (WEB_CONTAINER_SIZE_4 == windowSize) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Integer.valueOf throws NumberFormatException on a null or non-numeric string. In
                // portrait the caller's width becomes the height and vice versa, so "400" and
                // "250" give a box 250 dp wide and 400 dp tall.
                params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,Integer.valueOf(windowContainerWidth),activity.getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(windowContainerHeight), activity.getResources().getDisplayMetrics());
            }else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(windowContainerWidth), activity.getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.valueOf(windowContainerHeight), activity.getResources().getDisplayMetrics());
            }

        } else if (WEB_CONTAINER_SIZE_5 == windowSize) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540, activity.getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
            }else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540, activity.getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics());
            }
        }
        // Setting the params again requests a new layout pass with the changed size.
        view.setLayoutParams(params);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        if (commonWebView != null) {
            Activity activity = getActivity(view.getContext());
            // Posting runs the resize from the view's message queue after this attach callback
            // returns, rather than inside it.
            if (activity != null)
                commonWebView.post(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (commonWebView != null) {
            Activity activity = getActivity(view.getContext());
            // Detaching the web view ends the hosting activity, and the listener is removed
            // whether or not an activity was found.
            if (activity != null)
                activity.finish();
            commonWebView.removeOnAttachStateChangeListener(this);
        }
    }

    public static int getColorId(Context context,String name){
        if (context != null){
            // getIdentifier returns 0 when no color resource of that name exists, the same value
            // returned for a null context.
            return context.getResources().getIdentifier(name,"color",context.getPackageName());
        }
        return 0;
    }

    public Activity getActivity(final Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwraps nested ContextWrapper layers until an Activity is found. A chain that ends
            // in a context that is neither an Activity nor a wrapper yields null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
