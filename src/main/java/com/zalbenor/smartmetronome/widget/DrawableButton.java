/*
 * Draws a custom button view: an icon, swapped for a selected-state icon while the selected flag
 * is set, sized from dp to pixels and centred, with an optional gray text label in a 40-pixel
 * strip below it. The setters only store state, and onDraw reads all of it through drawContent
 * each time the view is drawn.
 */
package com.zalbenor.smartmetronome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DrawableButton extends View {
    private Drawable icon = null;
    private Drawable selectedIcon = null;
    private int iconSize = 0;
    private String text = null;
    private Paint textPaint = null;
    private boolean selected = false;

    public DrawableButton(Context context) {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DrawableButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Converts dp to whole pixels by scaling with densityDpi over the 160-dpi baseline and
     * truncating; e.g. 24 dp at 480 dpi gives 24*480/160 = 72 px.
     */
    protected int dpToPx(double dp) {
        double displayDensity = super.getContext().getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * displayDensity / 160.0d);
    }

    protected void drawContent(Canvas canvas) {
        // Unless an icon is set, nothing is drawn, not even the text.
        if (this.icon != null) {
            int width = getWidth();
            int height = getHeight();
            if (this.text != null) {
                // Reserves a 40-pixel strip at the bottom for the label, so the icon is placed in
                // the area above it.
                height -= 40;
            }
            Drawable drawable = this.icon;
            if (this.selected && this.selectedIcon != null) {
                drawable = this.selectedIcon;
            }
            int size = this.iconSize;
            if (size > 0) {
                // Centres a size-by-size square in the remaining area; e.g. width 200, height 240
                // with text (200 after the strip) and size 72 gives bounds 64,64 to 136,136.
                drawable.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (size + height) / 2);
            } else {
                // Without a positive size, the icon is stretched over the whole area.
                drawable.setBounds(0, 0, width, height);
            }
            drawable.draw(canvas);
            if (this.text != null) {
                // The paint is built once, on the first draw that has text, and then reused.
                if (this.textPaint == null) {
                    this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    this.textPaint.setColor(Color.GRAY);
                    this.textPaint.setStyle(Paint.Style.STROKE);
                    this.textPaint.setTextSize(40.0f);
                }
                // The baseline sits 20 px into the reserved strip, and x starts 40 px left of
                // centre whatever the text's width.
                canvas.drawText(this.text, (width / 2) - 40, height + 20, this.textPaint);
            }
        }
    }

    public void setIcon(Drawable drawable, int sizeDp) {
        this.icon = drawable;
        this.iconSize = dpToPx(sizeDp);
    }

    public String getText() {
        return this.text;
    }

    public boolean isSelected() {
        return this.selected;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    public void setDrawableSelected(Drawable drawable) {
        this.selectedIcon = drawable;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
