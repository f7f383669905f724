/*
 * Hosts two metronome pages, a simple one and an advanced one, in a ViewPager that share one tempo
 * and beat count. onCreate reads the saved bpm and beat, hands them to both pages (using the
 * fragment manager's instances after a restore), and gives the pager the fixed fragments array.
 * PageChangeListener stops the page being left and copies its values into the selected one, and
 * onStop saves the current page's values back. Each page builds its engine and control listeners
 * in onCreateView and releases the engine in onDestroyView, and the volume keys are routed to the
 * music stream.
 */
package com.zalbenor.smartmetronome;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.smartmetronome.engine.BitmapMetronomeEngine;
import com.zalbenor.smartmetronome.engine.MetronomeEngine;
import com.zalbenor.smartmetronome.widget.CustomNumberPicker;
import com.zalbenor.smartmetronome.widget.DrawableButton;
import com.zalbenor.smartmetronome.widget.adapter.ColorTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AdView adView;

    /**
     * Both fragments are created with the activity, or after a restore replaced in onCreate by the
     * ones the fragment manager got back, and reused for its lifetime; the pager shows these same
     * instances, so the index here is the page position used by PageChangeListener.
     */
    MetronomeFragment[] fragments = new MetronomeFragment[]{
            new SimpleMetronomeFragment(),
            new AdvancedMetronomeFragment()
    };

    /**
     * This is the page whose bpm and beat onStop saves. onCreate sets it to page 0 and
     * PageChangeListener replaces it on every page selection.
     */
    MetronomeFragment currentFragment = null;

    /**
     * A page with number pickers for bpm (20..300) and beat (1..16) that drives a MetronomeEngine.
     * The engine is given the SurfaceView's holder and the face, needle and weight bitmaps.
     */
    public static class SimpleMetronomeFragment extends MetronomeFragment {

        View rootView = null;

        /**
         * Null until onCreateView runs and replaced on each new view, so the setters check it
         * first.
         */
        MetronomeEngine engine = null;

        /**
         * These start as defaults. MainActivity.onCreate usually overwrites them before the view
         * exists, and onCreateView then builds the engine and pickers from them.
         */
        int bpm = 62;
        int beat = 4;

        /**
         * Both pickers stay null until onCreateView, so the setters check them before use.
         */
        NumberPicker bpmPicker = null;
        NumberPicker beatPicker = null;

        DrawableButton playButton = null;

        String title = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_simple_metronome, container, false);

            playButton = rootView.findViewById(R.id.play_button);
            // The play icon is the normal look and pause is the selected look, so
            // setSelected(true) shows pause.
            playButton.setIcon(rootView.getResources().getDrawable(R.mipmap.ic_play_arrow_white_24dp), 50);
            playButton.setDrawableSelected(rootView.getResources().getDrawable(R.mipmap.ic_pause_white_24dp));

            bpmPicker = rootView.findViewById(R.id.bpm_picker);
            beatPicker = rootView.findViewById(R.id.beat_picker);

            bpmPicker.setMaxValue(300);
            bpmPicker.setMinValue(20);
            // Keeps the picker's inner edit field from taking focus, so values are changed by
            // scrolling rather than typing.
            bpmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            beatPicker.setMinValue(1);
            beatPicker.setMaxValue(16);
            beatPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


            final SurfaceView surfaceView = rootView.findViewById(R.id.surfaceView);
            Bitmap bitmapFace = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.simple_metronome_rectangle);
            Bitmap bitmapNeedle = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.needle);
            Bitmap bitmapWeight = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.weight);
            // The engine starts with the current field values, which may already hold the saved
            // preferences.
            engine = new MetronomeEngine(rootView.getContext(), bpm, beat);
            engine.setSurfaceBitmaps(surfaceView.getHolder(), bitmapFace, bitmapNeedle, bitmapWeight);
            // The callback hands the holder to the engine as the surface is created, changed and
            // destroyed.
            surfaceView.getHolder().addCallback(new SimpleSurfaceCallback(this));

            playButton.setOnClickListener(new SimplePlayClickListener(this));

            // Initial values are set before any listener is attached, so no listener sees them.
            bpmPicker.setValue(bpm);
            beatPicker.setValue(beat);


            bpmPicker.setOnValueChangedListener(new SimpleBpmListener(this));
            beatPicker.setOnValueChangedListener(new SimpleBeatListener(this));

            return rootView;
        }

        /** Each view gets a new engine, so the old one is released with its view. */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            engine.release();
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getBeat() {
            return beat;
        }

        @Override
        public void setBeat(int beat) {
            // Can run from onCreate before a view exists, or from PageChangeListener after one
            // does, so the picker and the engine are each updated only when present.
            if (beatPicker != null) {
                beatPicker.setValue(beat);
            }
            this.beat = beat;
            if (engine != null) {
                engine.setBeatsPerBar(this.beat);
            }
        }

        @Override
        public int getBpm() {
            return bpm;
        }

        @Override
        public void setBpm(int bpm) {
            // Uses the same guards as setBeat: the field is always stored, and the picker and
            // engine are updated only if they exist.
            if (bpmPicker != null) {
                bpmPicker.setValue(bpm);
            }
            this.bpm = bpm;
            if (engine != null) {
                engine.setBpm(this.bpm);
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void start() {
            // Only redraws; playback itself begins from the play button. It needs onCreateView to
            // have run, since engine is used without a null check.
            engine.refresh();
        }

        @Override
        public void stop() {
            // Pauses the engine and resets the button to the play look; anything not yet created
            // is skipped.
            if (engine != null) {
                try {
                    engine.pause();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (playButton != null) {
                playButton.setSelected(false);
                playButton.invalidate();
            }
        }
    }


    /**
     * A page with a bpm picker and a seek bar kept in step, plus a 1..16 beat spinner, driving a
     * BitmapMetronomeEngine that also gets a mark bitmap.
     */
    public static class AdvancedMetronomeFragment extends MetronomeFragment {

        View rootView = null;

        BitmapMetronomeEngine engine = null;

        int bpm = 62;
        int beat = 4;

        CustomNumberPicker bpmPicker = null;

        Spinner beatPicker = null;

        DrawableButton playButton = null;

        SeekBar seekBar = null;

        String title = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_metronome, container, false);

            playButton = rootView.findViewById(R.id.play_button);
            playButton.setIcon(rootView.getResources().getDrawable(R.mipmap.ic_play_arrow_white_24dp), 50);
            playButton.setDrawableSelected(rootView.getResources().getDrawable(R.mipmap.ic_pause_white_24dp));

            bpmPicker = rootView.findViewById(R.id.bpm_picker);
            beatPicker = rootView.findViewById(R.id.beat_picker);
            seekBar = rootView.findViewById(R.id.bpm_seek);

            // Max 280 plus the offset of 20 matches the picker's 20..300 range; progress is always
            // bpm minus 20.
            seekBar.setMax(280);
            bpmPicker.setMaxValue(300);
            bpmPicker.setMinValue(20);
            bpmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            bpmPicker.setNumberPickerDividerColor(bpmPicker);
            List<String> list = new ArrayList<String>();
            // Holds the labels "1" to "16", so spinner position i stands for i + 1 beats.
            for (int i = 0; i < 16; ++i) {
                list.add(Integer.toString(i + 1));
            }
            ColorTextAdapter<String> adapter = new ColorTextAdapter<String>(rootView.getContext(), android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.setTextColor(Color.WHITE);
            beatPicker.setAdapter(adapter);


            final SurfaceView surfaceView = rootView.findViewById(R.id.surfaceView);
            Bitmap bitmapFace = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.metronome_rectangle);
            Bitmap bitmapNeedle = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.metronome_gold_needle);
            Bitmap bitmapWeight = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.metronome_gold_weight);
            Bitmap bitmapMark = BitmapFactory.decodeResource(rootView.getResources(), R.mipmap.metronome_gold_mark);
            engine = new BitmapMetronomeEngine(rootView.getContext(), bpm, beat);
            engine.setSurfaceBitmaps(surfaceView.getHolder(), bitmapFace, bitmapNeedle, bitmapWeight, bitmapMark);
            surfaceView.getHolder().addCallback(new AdvancedSurfaceCallback(this));

            playButton.setOnClickListener(new AdvancedPlayClickListener(this));

            bpmPicker.setValue(bpm);
            // The seek bar and spinner use offset forms: 62 bpm becomes progress 42, and 4 beats
            // becomes position 3.
            seekBar.setProgress(bpm - 20);
            beatPicker.setSelection(beat - 1);

            // Listeners are attached only after the initial values are set.
            bpmPicker.setOnValueChangedListener(new AdvancedBpmListener(this));
            seekBar.setOnSeekBarChangeListener(new BpmSeekBarListener(this));
            beatPicker.setOnItemSelectedListener(new BeatSpinnerListener(this));

            return rootView;
        }

        /** Each view gets a new engine, so the old one is released with its view. */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            engine.release();
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getBeat() {
            return beat;
        }

        @Override
        public void setBeat(int beat) {
            this.beat = beat;
            // The spinner position is beat minus 1; as with the simple page, the spinner and
            // engine may not exist yet.
            if (beatPicker != null) {
                beatPicker.setSelection(beat - 1);
            }
            if (engine != null) {
                this.engine.setBeatsPerBar(this.beat);
            }
        }

        @Override
        public int getBpm() {
            return bpm;
        }

        @Override
        public void setBpm(int bpm) {
            this.bpm = bpm;
            // seekBar is checked only through bpmPicker, because onCreateView assigns both
            // together.
            if (bpmPicker != null) {
                bpmPicker.setValue(bpm);
                seekBar.setProgress(bpm - 20);
            }
            if (engine != null) {
                engine.setBpm(this.bpm);
            }
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public void start() {
            // Needs the view to have been created, since engine is not null-checked; it only
            // redraws.
            engine.refresh();
        }

        @Override
        public void stop() {
            // Pauses playback and returns the button to its play look, skipping anything not yet
            // created.
            if (engine != null) {
                try {
                    engine.pause();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (playButton != null) {
                playButton.setSelected(false);
                playButton.invalidate();
            }
        }

    }

    /**
     * The contract MainActivity and PageChangeListener use to read, copy and save a page's bpm and
     * beat, and to start and stop pages, without knowing which kind of page it is.
     */
    public static abstract class MetronomeFragment extends Fragment {

        public abstract void setTitle(String title);

        public abstract int getBeat();

        public abstract void setBeat(int beat);

        public abstract int getBpm();

        public abstract void setBpm(int bpm);

        public abstract String getTitle();

        /**
         * Called by PageChangeListener on the page that has just been selected.
         */
        public abstract void start();

        /**
         * Called by PageChangeListener on the page being left.
         */
        public abstract void stop();
    }

    /**
     * Serves the activity's fragments array to the pager by position. As an inner class it reads
     * the array live, including the instances swapped in after a restore.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() { // 固定显示 2 个页卡
            return fragments.length;
        }

        /**
         * 此方法用来显示tab上的名字
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title that onCreate set with setTitle.
            return fragments[position].getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    // the global volume keys adjustment
    protected void adjustVolume(boolean up) {
        // Moves the music stream up or down one step, showing the system volume UI and playing the
        // feedback sound.
        AudioManager audioManager =
                (AudioManager)
                        getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Locks the activity to portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setTitle("");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        PagerTabStrip ptsTitles = findViewById(R.id.pts_titles);
        ptsTitles.setTabIndicatorColorResource(R.color.tabIndicatorColor);
        ptsTitles.setTextColor(Color.WHITE);

        // Uses the same file and keys that onStop writes, falling back to 62 bpm and 4 beats when
        // nothing has been saved.
        SharedPreferences sp = getSharedPreferences("example_metronome", Context.MODE_PRIVATE);
        int bpm = sp.getInt("number", 62);
        int beat = sp.getInt("beat", 4);
        String[] titles = new String[]{
                getString(R.string.option_simple),
                getString(R.string.option_metronome)
        };
        for (int i = 0; i < fragments.length; ++i) {
            // After a restore the fragment manager already holds the pages, under the pager
            // adapter's tags, and the pager shows those instead of asking getItem.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_contentpager + ":" + i);
            if (restored != null) {
                fragments[i] = (MetronomeFragment) restored;
            }
            // Both pages get the same saved bpm and beat, so switching pages keeps the settings;
            // the setters cope with views that do not exist yet.
            fragments[i].setBpm(bpm);
            fragments[i].setBeat(beat);
            fragments[i].setTitle(titles[i]);
        }

        // The pager opens on page 0, and the current page is set here by hand because no selection
        // event is sent for that first page.
        currentFragment = fragments[0];

        viewPager = findViewById(R.id.vp_contentpager);
        viewPager.setAdapter(pagerAdapter);
        // PageChangeListener shares this activity's fragments array and currentFragment with the
        // adapter.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        TextView version = findViewById(R.id.version);
        version.setText(Html.fromHtml(getString(R.string.text_description)));
        version.setMovementMethod(LinkMovementMethod.getInstance());


        // Ads are initialised before the banner's request is built and loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed and sent to the music stream; all other keys go to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner resumes after the activity does and, in onPause, pauses before it.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sp = getSharedPreferences("example_metronome", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Saves only the current page's values, which PageChangeListener copied in on the last
        // switch, under the keys onCreate reads; commit writes them before returning.
        if (currentFragment != null) {
            int bpm = currentFragment.getBpm();
            int beat = currentFragment.getBeat();
            editor.putInt("number", bpm);
            editor.putInt("beat", beat);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
