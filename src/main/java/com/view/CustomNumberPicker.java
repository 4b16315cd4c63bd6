/*
 * Restyles a NumberPicker as its internal children are added: each added EditText gets the Roboto
 * font from assets and 16 sp black text, and the selection divider is tinted with the colorDivider
 * resource on every add.
 */
package com.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alvalio.kstechnosoft.R;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {
    Typeface type;

    /**
     * Only the XML-inflation constructor exists, so the view is created from layouts.
     */
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        // This overload does not load the font, so it applies whatever typeface an earlier addView
        // call loaded, or null if none has run yet.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        type = Typeface.createFromAsset(getContext().getAssets(), "Font/Roboto-Regular.ttf");
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        type = Typeface.createFromAsset(getContext().getAssets(), "Font/Roboto-Regular.ttf");
        updateView(child);
    }

    private void updateView(View view) {
        setDividerColor(getResources().getColor(R.color.colorDivider));
        if (view instanceof EditText) {
            ((EditText) view).setTypeface(type);
            ((EditText) view).setTextSize(16);
            ((EditText) view).setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void setDividerColor(@ColorInt int color) {
        // NumberPicker has no public setter for the selection divider, so its
        // private drawable field is tinted through reflection.
        try {
            // If the private field is absent, null or not a Drawable, the exception is swallowed
            // below and the divider keeps its default look.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            Drawable dividerDrawable = ((Drawable) field.get(this));
            // SRC_ATOP recolours only the drawable's opaque pixels. postInvalidate requests a
            // redraw from any thread.
            dividerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            dividerDrawable.invalidateSelf();
            this.postInvalidate();
        } catch (Exception e) {

        }
    }
}
