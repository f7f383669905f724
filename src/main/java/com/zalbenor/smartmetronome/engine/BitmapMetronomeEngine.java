/*
 * Draws a row of beat indicators in place of the parent's pendulum, lighting the current beat's
 * icon briefly after each tick. setSurfaceBitmaps must supply all four bitmaps before the first
 * frame, because drawFrame reads accentOff's height directly. The inherited render loop supplies
 * the BeatState and the phase. Each frame fills the surface, draws a progress bar along the bottom
 * for the phase and rescales the icons to fit. It then draws one cell per beat, in one row, or in
 * two rows when a bar has more than eight beats.
 */
package com.zalbenor.smartmetronome.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class BitmapMetronomeEngine extends MetronomeEngine {

    public BitmapMetronomeEngine(Context context, int bpm, int beat) {
        super(context, bpm, beat);
    }

    /**
     * The originals passed here are replaced by scaled copies on the first frame.
     */
    public void setSurfaceBitmaps(SurfaceHolder h, Bitmap ao, Bitmap af, Bitmap to, Bitmap tf) {
        surfaceHolder = h;
        accentOn = ao;
        accentOff = af;
        tickOn = to;
        tickOff = tf;
    }

    @Override
    protected void drawFrame(BeatState state, float phase) {
        // The whole frame is drawn while holding the engine's monitor, as in the parent drawFrame.
        synchronized (this) {
            int beatSize = dpToPx(5);

            if (surfaceHolder != null) {
                Canvas c = surfaceHolder.lockCanvas();
                if (c != null) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(0xFF333333);
                    paint.setStyle(Paint.Style.FILL);

                    Rect r = surfaceHolder.getSurfaceFrame();
                    c.drawRect(r, paint);

                    // Sized so two rows fit above the progress bar, with a 10dp margin; e.g. a
                    // 300px surface at 160 dpi gives (300 - 5) / 2 - 10 = 137px.
                    int size = (r.height() - beatSize)/ 2 - dpToPx(10);
                    paint.setColor(0xFF0066BB);
                    // The bar's width grows from 0 to the full surface width as the phase runs
                    // from 0 to 1 within each beat.
                    c.drawRect(0, r.bottom - beatSize, r.width() * phase, r.bottom, paint);
                    // Rescaling is keyed on accentOff's height alone, so it runs only when the
                    // surface size changes and assumes all four icons share that size.
                    if (accentOff.getHeight() != size) {
                        accentOn  = Bitmap.createScaledBitmap(accentOn,  size, size, false);
                        accentOff = Bitmap.createScaledBitmap(accentOff, size, size, false);
                        tickOn    = Bitmap.createScaledBitmap(tickOn,    size, size, false);
                        tickOff   = Bitmap.createScaledBitmap(tickOff,   size, size, false);
                    }

                    // playBeats increments beatCount after sounding a tick, so beatCount - 1 is
                    // the beat just played; it is clamped to 0 before the first tick.
                    long beat = state.beatCount - 1;
                    if (beat < 0) beat = 0;

                    // More than eight beats split into two rows, with the larger half, including
                    // the accented first beat, on top; e.g. 9 beats gives beats1st = 4 and
                    // beats2nd = 5, so beats 0-4 sit on top and 5-8 below.
                    if (beatsPerBar > 8) {
                        int beats1st = beatsPerBar / 2;
                        int beats2nd = beatsPerBar - beats1st;
                        int y = (r.height() - beatSize) / 4;
                        int x;
                        int cellWidth = r.width() / beats2nd;
                        for (int i = 0; i < beats2nd; ++i) {
                            // Each icon is centred in its cell; e.g. a width of 400 with 5 cells
                            // gives cellWidth 80 and centres 40, 120 … 360.
                            x = (cellWidth / 2) + cellWidth * i;
                            Bitmap on = tickOn;
                            Bitmap off = tickOff;
                            if (i == 0) {
                                on = accentOn;
                                off = accentOff;
                            }
                            // The on icon shows only during the first 40% of the beat, and only
                            // after the render loop has set startTime.
                            if (beat % beatsPerBar == i && phase < 0.4f && state.startTime > 0) {
                                // The x offset uses height and the y offset uses width, which
                                // centres correctly because the scaled icons are square.
                                c.drawBitmap(on, x - on.getHeight() / 2, y - on.getWidth() / 2, paint);
                            } else {
                                c.drawBitmap(off, x - off.getHeight() / 2, y - off.getWidth() / 2, paint);
                            }
                        }
                        y = (r.height() - beatSize) * 3 / 4;
                        cellWidth = r.width() / beats1st;
                        for (int i = 0; i < beats1st; ++i) {
                            x = (cellWidth / 2) + cellWidth * i;
                            Bitmap on = tickOn;
                            Bitmap off = tickOff;
                            // Bottom-row cell i stands for beat i + beats2nd, and none of these
                            // cells gets the accent icon.
                            if (beat % beatsPerBar == i + beats2nd && phase < 0.4f && state.startTime > 0) {
                                c.drawBitmap(on, x - on.getHeight() / 2, y - on.getWidth() / 2, paint);
                            } else {
                                c.drawBitmap(off, x - off.getHeight() / 2, y - off.getWidth() / 2, paint);
                            }
                        }
                    }
                    else {
                        int x;
                        // beatsPerBar must be at least 1 here, since it divides the width.
                        int cellWidth = r.width() / beatsPerBar;
                        int y = (r.height() - beatSize) / 2;
                        for (int i = 0; i < beatsPerBar; ++i) {
                            x = (cellWidth / 2) + cellWidth * i;
                            Bitmap on = tickOn;
                            Bitmap off = tickOff;
                            if (i == 0) {
                                on = accentOn;
                                off = accentOff;
                            }
                            if (beat % beatsPerBar == i && phase < 0.4f && state.startTime > 0) {
                                c.drawBitmap(on, x - on.getHeight() / 2, y - on.getWidth() / 2, paint);
                            }
                            else {
                                c.drawBitmap(off, x - off.getHeight() / 2, y - off.getWidth() / 2, paint);
                            }
                        }
                    }

                    // Posts the frame and releases the lock taken by lockCanvas.
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    private Bitmap accentOn = null;
    private Bitmap accentOff = null;
    private Bitmap tickOn = null;
    private Bitmap tickOff = null;
}
