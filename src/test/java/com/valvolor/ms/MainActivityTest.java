/*
 * Checks under Robolectric that MainActivity, taken through a full create, start and resume, runs
 * inside MyApplication and shows the guide ViewPager with four pages plus a layout holding four
 * indicator children.
 */
package com.valvolor.ms;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.valvolor.ms.activity.MainActivity;
import com.valvolor.ms.activity.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever TestSupport.freshStart resets is in place
        // when MainActivity first reads it.
        TestSupport.freshStart();
    }

    @Test
    public void firstStartShowsGuidePagesWithDots() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        ViewPager pager = activity.findViewById(R.id.welcome_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.welcome_layout)).getChildCount());
    }
}
