/*
 * A dialog fragment that hosts a CommonErrorView built from layout and button resource names
 * passed as arguments, and sizes that view by screen orientation. Resource names become ids at
 * runtime through Resources.getIdentifier against the activity's package. A refresh click looks up
 * the OnClickListener registered in Callback at click time and passes it this fragment, so the
 * most recently registered handler wins. setLayout runs when getRootView builds the view and again
 * on each configuration change.
 */
package com.base.commonwidget.errorview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.base.commonwidget.BaseDialogFragment;
import com.base.commonwidget.callback.Callback;
import com.base.commonwidget.callback.OnClickListener;

public class CommonErrorFragment extends BaseDialogFragment{
    
    private CommonErrorView commonErrorView;
    
    /**
     * The resource names travel in the arguments bundle, so they are restored with the fragment if
     * the system re-creates it.
     */
    public static CommonErrorFragment newInstance(String layoutRes,String refButtonRes) {
        CommonErrorFragment fragment = new CommonErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("layoutRes",layoutRes);
        bundle.putString("refreshButtonRes",refButtonRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout named base_fragment_common_error must contain a ViewGroup with the id
        // error_view. A name that cannot be resolved gives id 0.
        View rootView = inflater.inflate(getLayoutId(getActivity(),"base_fragment_common_error"), container, false);
        ViewGroup errorContainer = rootView.findViewById(getId(getActivity(),"error_view"));
        commonErrorView = new CommonErrorView(getActivity(),getArguments().getString("layoutRes"),getArguments().getString("refreshButtonRes"));
        commonErrorView.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener onClickListener = Callback.getCallback(OnClickListener.class);
                if(onClickListener != null) {
                    onClickListener.onClick(CommonErrorFragment.this);
                }
            }
        });
        // The view is added with MATCH_PARENT params, which setLayout then overwrites with fixed
        // sizes.
        errorContainer.addView(commonErrorView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // This must follow addView, because before it the view has no layout params. The exception
        // in setLayout would then only be logged, and the size would stay unset.
        setLayout();
        return rootView;
    }

    @Override
    public void initFragmentView() {

    }

    /**
     * Returns 0 when the context or its resources are missing, or when the name is not found.
     */
    private int getId(Context context, String key) {
        int id = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                id = resources.getIdentifier(key, "id", context.getPackageName());
            }
        }
        return id;
    }

    private int getLayoutId(Context context, String key) {
        int id = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                id = resources.getIdentifier(key, "layout", context.getPackageName());
            }
        }
        return id;
    }

    @Override
    public void onKeyBackEvent() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout();
    }
    
      /**
     * 根据屏幕方向设置默认的宽高
     */
    protected void setLayout() {
        try {
            Configuration configuration = this.getResources().getConfiguration();
            final int orientation = configuration.orientation;
            ViewGroup.LayoutParams params = commonErrorView.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape gives 480dp wide by 310dp tall, with the height capped at the screen
                // height minus 56dp. At density 2 on a 600px-high screen, 310dp is 620px, which is
                // capped to 600 - 112 = 488px.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
                if (params.height > getScreenHeight(getActivity()) - dp2px(getActivity(), 56)) {
                    params.height = getScreenHeight(getActivity()) - dp2px(getActivity(), 56);
                }
                commonErrorView.setLayoutParams(params);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait swaps the sizes to 310dp wide by 480dp tall, with no cap. Other
                // orientations leave the params as they are.
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, getResources().getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310, getResources().getDisplayMetrics());
                commonErrorView.setLayoutParams(params);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }
    
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. At density
        // 1.33125, 56dp is 74.55, which becomes 75.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the full display height in pixels from the default display, or 0 for a null context.
     */
    public int getScreenHeight(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        } else {
            return 0;
        }
    }
}
