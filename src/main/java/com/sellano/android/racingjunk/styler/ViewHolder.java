/*
 * Caches a row's child views by id and holds the data item bound to that row. extractViewsByIds
 * fills the map once for each inflated row. Every setter then looks up the view by id, applies the
 * change only if the view exists and has the needed type, and returns the view, which may be null,
 * so callers can inspect it. setSelfAsViewTag puts the holder on a child view, so a listener on
 * that view can reach the holder and its data through getTag.
 */
package com.sellano.android.racingjunk.styler;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder<R> {
    /**
     * Keyed by view id; an id that was never extracted, or one that findViewById did not find,
     * maps to null.
     */
    private Map<Integer, View> viewsMap;
    private R data;

    public ViewHolder() {
        viewsMap = new HashMap<Integer, View>();
    }

    public void extractViewsByIds(View parentView, int... viewIds) {
        for (int viewId : viewIds) {
            // findViewById may return null. The null is stored anyway, and later setters skip it
            // through their null or instanceof checks.
            View view = parentView.findViewById(viewId);
            viewsMap.put(viewId, view);
        }
    }

    public View getView(int viewId) {
        return viewsMap.get(viewId);
    }

    /**
     * This overload takes a string resource id; the String overload below sets literal text.
     */
    public View setText(int viewId, int resId) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        }
        return view;
    }

    public View setText(int viewId, String string) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(string);
        }
        return view;
    }

    public View setTextColor(int viewId, int color) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return view;
    }

    public View setImageResource(int viewId, int resId) {
        View view = viewsMap.get(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
        return view;
    }

    public View setImageBitmap(int viewId, Bitmap bitmap) {
        View view = viewsMap.get(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
        return view;
    }

    public View setChecked(int viewId, boolean checked) {
        View view = viewsMap.get(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return view;
    }

    public View setVisibility(int viewId, int visibility) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return view;
    }

    /**
     * Hiding uses GONE, so the view takes no layout space; call setVisibility to make it INVISIBLE
     * instead.
     */
    public View setVisible(int viewId, boolean isVisible) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    public View setBackgroundResource(int viewId, int resId) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
        return view;
    }

    /**
     * The annotation turns off lint's API-level check for View.setBackground.
     */
    @SuppressLint("NewApi")
    public View setBackgroundDrawable(int viewId, Drawable drawable) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setBackground(drawable);
        }
        return view;
    }

    public View setToggleButtonResource(int viewId, int resId) {
        View view = viewsMap.get(viewId);
        if (view instanceof ToggleButton) {
            ((ToggleButton) view).setButtonDrawable(resId);
        }
        return view;
    }

    public View setImageButtonResource(int viewId, int resId) {
        View view = viewsMap.get(viewId);
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageResource(resId);
        }
        return view;
    }

    public R getData() {
        return data;
    }

    public void setData(R data) {
        this.data = data;
    }

    /**
     * Replaces all four compound drawables, so any top, right or bottom drawable is cleared. The
     * drawable is drawn at its intrinsic size, and unlike the other setters this method returns
     * nothing.
     */
    public void setDrawableLeft(int viewId, Drawable drawable) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public View setOnClickListener(int viewId, View.OnClickListener l) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setOnClickListener(l);
        }
        return view;
    }

    public View setOnLongClickListener(int viewId, View.OnLongClickListener l) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setOnLongClickListener(l);
        }
        return view;
    }

    public View setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener l) {
        View view = viewsMap.get(viewId);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(l);
        }
        return view;
    }

    /**
     * Lets a listener shared by many rows get the holder, and through it the current data, from
     * the tag of the view that fired.
     */
    public void setSelfAsViewTag(int viewId) {
        View view = viewsMap.get(viewId);
        if (view != null) {
            view.setTag(this);
        }
    }

    /**
     * Html.fromHtml resolves any images in the markup through imageGetter.
     */
    public View setHtmlText(int viewId, String string, Html.ImageGetter imageGetter) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(Html.fromHtml(string, imageGetter, null));
        }
        return view;
    }

    public View setHtmlText(int viewId, String string) {
        View view = viewsMap.get(viewId);
        if (view instanceof TextView) {
            // An empty or null string clears the old text, so a reused row shows no stale text.
            if (!TextUtils.isEmpty(string)) {
                ((TextView) view).setText(Html.fromHtml(string));
            } else {
                ((TextView) view).setText(null);
            }
        }
        return view;
    }

    /**
     * The spinner's adapter must be an ArrayAdapter of strings, or the cast fails.
     * ArrayAdapter.getPosition matches the value with equals and returns -1 when the value is not
     * there.
     */
    public void setSpinnerSelection(int viewId, String value) {
        View view = getView(viewId);
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner)view;
            ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinner.getAdapter();

            spinner.setSelection(adapter.getPosition(value));
        }
    }
}
