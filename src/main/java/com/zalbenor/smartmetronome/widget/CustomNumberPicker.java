package com.zalbenor.smartmetronome.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.zalbenor.smartmetronome.R;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomNumberPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * NumberPicker has no public setter for its selection divider, so the drawable is replaced
     * through its private field with one of the tab indicator's colour.
     */
    public void setNumberPickerDividerColor(NumberPicker picker) {
        try {
            // This is a private field, so where it is missing or renamed the exception is caught
            // below and the picker keeps its own divider.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(getResources().getColor(R.color.tabIndicatorColor)));
            // Setting the field does not repaint, so the picker is redrawn here.
            picker.invalidate();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
