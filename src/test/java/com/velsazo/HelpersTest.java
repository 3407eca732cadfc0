/*
 * Covers the smaller helpers: the backup agent named in the manifest, TableView's summary tables,
 * CreateTableView's table builder, MessageHelp's toast and speech, and CurcleCalc's geometry. The
 * backup test reads private fields of the framework's backup classes through ReflectionHelpers, so
 * it depends on those field names.
 */
package com.velsazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.graphics.Point;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.velsazo.help.CreateTableView;
import com.velsazo.help.CurcleCalc;
import com.velsazo.help.MessageHelp;
import com.velsazo.view.TableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backupAgentNamedInManifestRegistersTheDatabase() throws Exception {
        // The agent is found through the manifest, built by reflection, then attached and created
        // as the system would.
        String name = app.getApplicationInfo().backupAgentName;
        assertEquals("com.velsazo.backup.MyBackupAgent", name);
        BackupAgentHelper agent = (BackupAgentHelper) Class.forName(name).getDeclaredConstructor().newInstance();
        agent.attach(app);
        agent.onCreate();
        // Exactly one helper, keyed "myfiles", covering only PushUps.db.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        assertEquals("[myfiles]", helpers.keySet().toString());
        assertArrayEquals(new String[] {"PushUps.db"},
                (String[]) ReflectionHelpers.getField(helpers.get("myfiles"), "mFiles"));
    }

    @Test
    public void tableViewBuildsAllMonthAndBestTables() {
        String now = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString();
        TestSupport.insertTiedSets(app, now);
        TableView tables = new TableView();
        // setAll's texts start with the personal best; with the tied sets there are 13 texts in
        // total.
        List<String> all = TestSupport.texts(tables.setAll(app));
        assertEquals(Arrays.asList("Personal Best (Record)", now, "10.0", "5.0"), all.subList(0, 4));
        assertEquals(13, all.size());
        assertEquals(Arrays.asList("Moth perfomance ", "Time", "(Sum)", "Sets ", "10.0", "5.0", "1.0", "60.0", "80.0", "3.0"),
                TestSupport.texts(tables.setBestMonth(app)));
        // The best table lists the 10 s set and both 60 s sets of 30.
        assertEquals(Arrays.asList("Personal Best (Record)", now, "10.0", "5.0", now, "60.0", "30.0", now, "60.0", "30.0"),
                TestSupport.texts(tables.setBestResul(app)));
    }

    /**
     * The first list is a spanning header row, the second holds column labels, and data supplies
     * one row per entry; the five trailing ints are passed as they stand.
     */
    private static TableLayout table(List<String> header, List<String> header1, ArrayList<ArrayList<Object>> data) {
        return new CreateTableView().createTable(RuntimeEnvironment.getApplication(), new ArrayList<String>(header),
                new ArrayList<String>(header1), data, 1, 2, 3, 4, 5);
    }

    private static TableRow row(TableLayout t, int i) {
        return (TableRow) t.getChildAt(i);
    }

    @Test
    public void createTableSpansHeadersSkipsEmptyHeaderRowsAndTakesViewCells() {
        Button cell = new Button(RuntimeEnvironment.getApplication());
        ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
        // A data row mixing a String, a View and an Integer.
        data.add(new ArrayList<Object>(Arrays.asList("1", cell, 5)));
        TableLayout t = table(Arrays.asList("A"), Arrays.asList("x", "y", "z"), data);
        // Header row, label row and one data row.
        assertEquals(3, t.getChildCount());
        // The single header cell spans all 3 label columns.
        assertEquals(3, ((TableRow.LayoutParams) row(t, 0).getChildAt(0).getLayoutParams()).span);
        assertEquals(1, ((TableRow.LayoutParams) row(t, 1).getChildAt(2).getLayoutParams()).span);
        // The data row yields two cells, the string's and the Button itself; the Integer adds
        // none.
        assertEquals(2, row(t, 2).getChildCount());
        assertSame(cell, row(t, 2).getChildAt(1));

        // An empty header list leaves out the header row, so only the labels remain.
        t = table(Arrays.<String>asList(), Arrays.asList("x", "y"), new ArrayList<ArrayList<Object>>());
        assertEquals(Arrays.asList("x", "y"), TestSupport.texts(t));
        // With both header lists and the data empty, no rows are built.
        assertEquals(0, table(Arrays.<String>asList(), Arrays.<String>asList(), new ArrayList<ArrayList<Object>>()).getChildCount());
    }

    @Test
    public void messageHelpToastsAndSpeaks() {
        TextToSpeech tts = new TextToSpeech(app, null);
        new MessageHelp().showMessage(app, "Go", tts);
        assertEquals("Go", ShadowToast.getTextOfLatestToast());
        assertEquals("Go", shadowOf(tts).getLastSpokenText());
        // The resource-id overload toasts the string resource's text.
        new MessageHelp().showMessage(app, R.string.app_name);
        assertEquals("Pushups Training", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void degreesPerSecondGuardZeroAndNegative() {
        // 10 s gives 36 degrees and 7 s gives 48; zero and negative times give 0.
        assertEquals(36f, CurcleCalc.calcDegreeForTime(10), 0f);
        assertEquals(48f, CurcleCalc.calcDegreeForTime(7), 0f);
        assertEquals(0f, CurcleCalc.calcDegreeForTime(0), 0f);
        assertEquals(0f, CurcleCalc.calcDegreeForTime(-3), 0f);
    }

    @Test
    public void rectPointTakesTheAngleInDegrees() {
        // Center (100,100), radius 50, 90 degrees. Taken in degrees, cos gives x = 100 and sin
        // gives y = 150. The rect holds that point in left/top and the center in right/bottom.
        Rect rect = new CurcleCalc().calculateRectPoint(new Point(100, 100), 50, 90);
        assertEquals(new Rect(100, 150, 100, 100), rect);
    }
}
