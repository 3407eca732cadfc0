package com.velsazo;

import static com.velsazo.TestSupport.idleSeconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velsazo.db.DBHelp;
import com.velsazo.view.PushupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsIntervalButtonsRingAndAdContainer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("10sec", ((Button) a.findViewById(R.id.btn10Sec)).getText().toString());
        assertEquals("30sec", ((Button) a.findViewById(R.id.btn30Sec)).getText().toString());
        assertEquals("60sec", ((Button) a.findViewById(R.id.btn60Sec)).getText().toString());
        assertTrue(a.findViewById(R.id.my_view) instanceof PushupView);
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.tbl)).getChildCount());
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals("Statistics", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals(7, menu.size());
    }

    @Test
    public void touchSetIsSavedThenRestsThenGoesIdle() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ring = a.findViewById(R.id.my_view);
        ring.performClick();
        ring.performClick();
        ring.performClick();
        idleSeconds(10.5);
        ArrayList<ArrayList<String>> rows = DBHelp.getAll(a);
        assertEquals(1, rows.size());
        assertEquals(Arrays.asList("10.0", "2.0"), rows.get(0).subList(1, 3));
        idleSeconds(10);
        a.findViewById(R.id.btn30Sec).performClick();
        assertTrue(a.isFinishing());
    }
}
