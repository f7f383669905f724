package com.zalbenor.smartmetronome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.robolectric.shadows.ShadowSurfaceView;

/** The device's part of a surface: Robolectric's holder gives no canvas, this one draws into a Bitmap. */
public class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {

    public final Bitmap bitmap;

    public BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Canvas lockCanvas() {
        // Every lock draws onto the same bitmap, so it holds the last frame drawn.
        return new Canvas(bitmap);
    }

    @Override
    public Rect getSurfaceFrame() {
        // The frame is the bitmap's size, so a drawing laid out by this frame fits the bitmap.
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
