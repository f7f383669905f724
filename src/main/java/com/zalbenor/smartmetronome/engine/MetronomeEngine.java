/*
 * Keeps the metronome's tempo, beat count and timing, plays the tick sounds and draws a swinging
 * pendulum on a surface. Control calls such as start, pause and resume reset the shared BeatState
 * and post messages to an optional MetronomeWorker thread. The worker then calls render
 * repeatedly: each call derives the phase within the current beat from elapsed nanoseconds and
 * plays a sound when the phase wraps. It then draws a frame, sleeps for about one frame and posts
 * itself again. Without startWorker, the control calls only change state and nothing plays.
 * drawFrame can be overridden, and the bitmaps it uses must first be set through
 * setSurfaceBitmaps.
 */
package com.zalbenor.smartmetronome.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.SurfaceHolder;

import com.zalbenor.smartmetronome.R;

public class MetronomeEngine {

    /**
     * SoundPool loads asynchronously, so a play right after construction may be silent.
     */
    public MetronomeEngine(Context context, int bpm, int beatsPerBar) {
        this.context = context;
        this.bpm = bpm;
        this.beatsPerBar = beatsPerBar;

        // raw sound resources: [0] first beat of a bar, [1] other beats
        soundIds[0] = soundPool.load(context, R.raw.accent, 1);
        soundIds[1] = soundPool.load(context, R.raw.tick, 1);
        soundIds[2] = soundPool.load(context, R.raw.click, 1);
    }

    /**
     * Uses the 160 dpi baseline; e.g. 5dp at 480 dpi is 15px, and the cast drops any fraction.
     */
    protected int dpToPx(double dp) {
        double displayDensity = getContext().getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * displayDensity / 160.0);
    }

    public Context getContext() {
        return context;
    }

    public void setBeatsPerBar(int b) {
        beatsPerBar = b;
    }

    public void setSurfaceHolder(SurfaceHolder h) {
        surfaceHolder = h;
    }

    /**
     * These three bitmaps are rescaled in place on the first drawFrame to fit the surface height.
     */
    public void setSurfaceBitmaps(SurfaceHolder h, Bitmap b, Bitmap n, Bitmap w) {
        surfaceHolder = h;
        background = b;
        needle = n;
        weight = w;
    }

    /**
     * A single instance per engine is passed as the payload of every message posted to the worker.
     */
    protected class BeatState extends MessageThread.Payload {
        public long beatCount;              // count beats since last run/resume
        public boolean ready;
        public boolean paused;
        public long startTime;              // time of run/resume
        public float lastPhase;

        public BeatState() {
            beatCount = 0;
            ready = false;
            paused = false;
            startTime = 0;
            // A negative lastPhase marks that no frame has been rendered yet: playBeats treats it
            // as a beat boundary and renderOnce as phase 0.
            lastPhase = -1.0f;
        }
    }

    protected void drawFrame(BeatState state, float nominalPhase) {
        // Odd beats reverse the phase so the pendulum swings back and forth: beat 0 goes from -30
        // to +30 degrees, beat 1 from +30 back to -30.
        float phase = (state.beatCount % 2 == 0 ? nominalPhase : 1.0f - nominalPhase);
        synchronized (this) {
            if (surfaceHolder != null) {
                Canvas c = surfaceHolder.lockCanvas();
                if (c != null) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Rect r = surfaceHolder.getSurfaceFrame();

                    paint.setColor(0xFF333333);
                    paint.setStyle(Paint.Style.FILL);
                    c.drawRect(r, paint);

                    // The background is scaled to the full height, keeping its aspect ratio, and
                    // the needle to 73% of the height. The weight is scaled by the needle's ratio
                    // so the two stay in proportion.
                    if (background.getHeight() != r.height()){
                        int h = r.height();
                        int w = background.getWidth() * h / background.getHeight();
                        background = Bitmap.createScaledBitmap(background, w, h, false);

                        double ratio = r.height() * 0.73 / needle.getHeight();
                        w = (int) (needle.getWidth() * ratio);
                        h = (int) (r.height() * 0.73);
                        needle = Bitmap.createScaledBitmap(needle, w, h, false);

                        w = (int) (weight.getWidth() * ratio);
                        h = (int) (weight.getHeight() * ratio);
                        weight = Bitmap.createScaledBitmap(weight, w, h, false);
                    }

                    c.drawBitmap(background, (r.width() - background.getWidth()) / 2, 0, paint);

                    int size = needle.getHeight();
                    // The weight slides down the needle as the tempo rises; e.g. a 400px needle at
                    // 160 bpm gives (140 / 280) * 200 + 4 = 104px, and 300 bpm gives 51% of the
                    // needle.
                    int weightOffset = (int)( ((bpm - 20) / 280.0) * (size * 0.5) + size * 0.01 );
                    c.save();
                    // The pivot sits at the horizontal centre and 65% of the height, and the
                    // needle is drawn with 75% of its length above it.
                    c.translate(r.width() * 0.5f, r.height() * 0.65f);
                    c.rotate((phase * 60.0f) - 30.0f);

                    c.drawBitmap(needle, -needle.getWidth() / 2, -needle.getHeight() * 0.75f, paint);
                    c.drawBitmap(weight, -weight.getWidth() / 2, -needle.getHeight() * 0.75f + weightOffset, paint);
                    c.restore();

                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    /**
     * Draws a still frame at the last phase, or at 0 before any render, without playing sounds or
     * posting again.
     */
    public void renderOnce(BeatState state, MessageThread thread) throws InterruptedException {
        float p = (state.lastPhase < 0.0f ? 0.0f : state.lastPhase);
        drawFrame(state, p);
    }

    public void setBpm(int b) {
        bpm = b;
        // Redraws only before the first render or while paused, because a running loop picks up
        // the new bpm on its next frame. With a worker the redraw runs on that thread; otherwise
        // it is drawn here, on the caller's thread, at mid-swing.
        if (state.lastPhase < 0 || state.paused) {
            if (worker != null) {
                try {
                    worker.post(WorkType.kMsgRenderOnce.ordinal(), state, false);
                } catch (InterruptedException e) {
                }
            }
            else {
                drawFrame(state, 0.5f);
            }
        }
    }

    protected void playBeats(BeatState state, float phase) {
        // A beat boundary is detected when the phase drops below the last one or none was
        // recorded; e.g. 0.98 followed by 0.01 plays one sound.
        if (phase < state.lastPhase || state.lastPhase < 0) {
            if (beatsPerBar <= 1) {
                soundPool.play(soundIds[1],1.0f, 1.0f, 0, 0, 1.0f);
            } else {
                // The accent plays when beatCount is a multiple of beatsPerBar; e.g. with 4 beats,
                // counts 0, 4 and 8 are accented.
                if (state.beatCount % beatsPerBar != 0) {
                    soundPool.play(soundIds[1],1.0f, 1.0f, 0, 0, 1.0f);
                } else {
                    soundPool.play(soundIds[0],1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
            state.beatCount++;
        }
        state.lastPhase = phase;
    }

    public void render(BeatState state, MessageThread thread) throws InterruptedException {
        // A startTime of 0 means not started, so timing begins at the first render after restart,
        // resume or pause.
        if (state.startTime == 0) state.startTime = currentNanos();
        long t = currentNanos() - state.startTime;
        // E.g. 120 bpm gives 500,000,000 ns per beat, and 1.25 s elapsed gives a phase of 0.25 /
        // 0.5 = 0.5.
        long nanosPerBeat = nanosPerMinute / bpm;
        float phase = (float) (t % nanosPerBeat) / nanosPerBeat;

        playBeats(state, phase);
        drawFrame(state, phase);

        // The loop ends once the worker has set paused or ready. Otherwise the next render message
        // is posted without clearing the queue, so it lines up behind anything already pending.
        if (!state.paused && !state.ready) {
            try {       // about 30 frames per second
                Thread.sleep(33, 333333);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread.post(WorkType.kMsgRender.ordinal(), state, false);
        }
    }

    public boolean isPaused() {
        return state.paused;
    }

    public boolean isWorkerRunning() {
        return (worker == null ? false : worker.isRunning());
    }

    /**
     * Created only once; the MessageThread constructor starts the thread.
     */
    public void startWorker() throws InterruptedException {
        if (worker == null) {
            worker = new MetronomeWorker(this);
        }
    }

    public void start() throws InterruptedException {
        restart();
    }

    public void refresh() {
        drawFrame(state, 0.5f);
    }

    /**
     * Handling kMsgResume makes the worker clear paused and ready and start the render loop.
     */
    public void restart() throws InterruptedException {
        state.beatCount = 0;
        state.startTime = 0;

        if (worker != null) worker.post(WorkType.kMsgResume.ordinal(), state, false);
    }

    public void resume() throws InterruptedException {
        state.beatCount = 0;
        state.startTime = currentNanos();
        state.startTime = 0;

        if (worker != null) worker.post(WorkType.kMsgResume.ordinal(), state, false);
    }

    /**
     * The worker sets paused when it handles this message, and it drops any queued render by
     * posting its acknowledgement with a cleared queue.
     */
    public void pause() throws InterruptedException {
        if (worker != null) worker.post(WorkType.kMsgPause.ordinal(), state, false);
        state.startTime = 0;
        state.beatCount = 0;
    }

    /** Ends the worker and frees the sounds once the engine is no longer used. */
    public void release() {
        if (worker != null) worker.quit();
        soundPool.release();
    }

    protected long currentNanos() {
        return System.nanoTime();
    }

    final long nanosPerSecond = 1000000000L;
    final long nanosPerMinute = 60L * 1000000000L;

    protected int bpm, beatsPerBar;

    protected SurfaceHolder surfaceHolder;
    protected BeatState state = new BeatState();
    private MessageThread worker = null;
    /**
     * Up to ten sounds can play at once, on the music stream.
     */
    private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,5);
    private int soundIds[] = new int[3];
    private Context context = null;
    private Bitmap background = null;
    private Bitmap needle = null;
    private Bitmap weight = null;

    /**
     * Constants travel as their ordinal, and the worker turns them back with values().
     */
    public enum WorkType {
        kMsgRender,
        kMsgRenderOnce,
        kMsgPause,
        kMsgResume,
        kMsgPauseAck,
        kMsgDecodeDone
    }
}
