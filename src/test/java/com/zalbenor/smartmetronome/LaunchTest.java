/*
 * Checks what a plain launch shows: the action bar, the pager's two page titles, a version line,
 * the ad banner, and the tempo and beats that both pages start with.
 */
package com.zalbenor.smartmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalbenor.smartmetronome.MainActivity.AdvancedMetronomeFragment;
import com.zalbenor.smartmetronome.MainActivity.SimpleMetronomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsToolbarTitledPagesDescriptionBannerAndDefaultTempo() throws Exception {
        MainActivity activity = RunningApp.<MainActivity>launch().get();

        assertNotNull(activity.getSupportActionBar());
        ViewPager pager = activity.findViewById(R.id.vp_contentpager);
        // Page 0 is the simple page and page 1 the advanced one, the same order as the fragments
        // array read below.
        assertEquals(activity.getString(R.string.option_simple), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.option_metronome), pager.getAdapter().getPageTitle(1));
        TextView description = activity.findViewById(R.id.version);
        assertTrue(description.getText().toString().contains("version"));
        assertTrue(activity.findViewById(R.id.adView).isShown());

        SimpleMetronomeFragment simple = (SimpleMetronomeFragment) activity.fragments[0];
        assertEquals(62, simple.bpmPicker.getValue());
        assertEquals(4, simple.beatPicker.getValue());
        AdvancedMetronomeFragment advanced = (AdvancedMetronomeFragment) activity.fragments[1];
        assertEquals(62, advanced.bpmPicker.getValue());
        // At 62 bpm the seek bar sits at 42, since it holds bpm minus 20.
        assertEquals(42, advanced.seekBar.getProgress());
        // Position 3 is four beats, because positions start at one beat, matching the simple
        // page's 4.
        assertEquals(3, advanced.beatPicker.getSelectedItemPosition());
    }
}
