/*
 * Array adapter that centres each item's text and colours it with a settable colour in the closed
 * view, while drop-down rows always use black. Both views come from ArrayAdapter and are then
 * styled through their android.R.id.text1 TextView, so the layout resource is expected to contain
 * a TextView with that id.
 */
package com.zalbenor.smartmetronome.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ColorTextAdapter<T> extends ArrayAdapter<T> {
    /**
     * Used only by getView, not by drop-down rows; defaults to black.
     */
    int textColor = Color.BLACK;
    Context context;

    public ColorTextAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        convertView = super.getDropDownView(position, convertView, parent);
        ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(this.textColor);
        return convertView;
    }
}
