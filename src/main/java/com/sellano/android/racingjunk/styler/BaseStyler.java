/*
 * Shared base for the list-row stylers. The private constructor caches the layout inflater, the
 * image loader and screen metrics. The protected constructor adds the layout to inflate and the id
 * its root view must carry to be reused. getView hands back a recycled or new row whose tag holds
 * a ViewHolder filled from getViewIds, and subclasses' bindView methods read that holder back from
 * the tag.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.sellano.android.racingjunk.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseStyler {

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected ImageLoader imageLoader;
    protected int resourceLayoutId;
    /**
     * Compared with a recycled view's id to tell whether that view came from this styler's layout.
     */
    private long parentLayoutId;
    /**
     * Pixels per dp on the default display, for example 2.0 on a 320 dpi screen; subclasses use it
     * to scale dp sizes.
     */
    protected final float density;
    protected final int screenWidth;
    private final int maxImageWidth;

    private BaseStyler(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenDimension = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealSize reports the full physical display in pixels, system bars included.
        display.getRealSize(screenDimension);
        display.getMetrics(metrics);
        density = metrics.density;
        screenWidth = screenDimension.x;
        maxImageWidth = (int)(screenWidth / metrics.density - 2 * context
                .getResources().getDimension(R.dimen.activity_vertical_margin));
    }

    protected BaseStyler(Context context, int layoutId, long parentLayoutResId) {
        this(context);
        resourceLayoutId = layoutId;
        parentLayoutId = parentLayoutResId;
    }

    public Context getContext() {
        return context;
    }

    public abstract int[] getViewIds();

    public View getView(View convertView, ViewParent viewParent) {
        return createViewFromLayout(convertView, resourceLayoutId, parentLayoutId, getViewIds());
    }

    protected View createViewFromLayout(View convertView, int resourceLayoutId, long parentResourceLayoutId, int ... viewIds) {
        View view = convertView;


        // A recycled view is kept only if its root id matches this styler's parent id. Otherwise,
        // for example when a list mixes row types, a fresh row is inflated, so the holder never
        // points at another layout's children. The null test runs first, so getId is never called
        // on a null view.
        if(view == null|| parentResourceLayoutId != convertView.getId()) {
            // With a null root, the layout_* attributes on the XML root are not applied, so the
            // row's size comes from the list's defaults or from later setLayoutParams calls.
            view = layoutInflater.inflate(resourceLayoutId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.extractViewsByIds(view, viewIds);
            view.setTag(viewHolder);
        }
        return view;
    }

    /**
     * Every item is enabled by default.
     */
    public boolean isEnabled(Object item) {
        return true;
    }
}
