/*
 * Exercises ActivityHelper's background HTTP Task, CheckConnection, the helper's dialogs and
 * messages, and SwipeGestureDetector under Robolectric. Before each test a loopback HttpServer
 * starts on a free port. Its single handler answers /echo with the X-Key header and the request
 * body, /ok with a fixed non-ASCII word, and any other path with "nope". Only /missing gets status
 * 404. Network tests run a task, block on its result, then drain the main looper so that results
 * posted back to the main thread arrive before the started intent is read from the shadow.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.velsazo.DataActivity;
import com.velsazo.help.CheckConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** ActivityHelper, CheckConnection and the swipe detector, against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {
    private HttpServer server;
    private String base;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default,
        // so parallel runs do not collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // /echo returns "<X-Key>:<body>" so one POST shows that both the header and the posted
            // text arrived. /ok returns "héllo" to check UTF-8 decoding, and every other path
            // returns "nope".
            byte[] out = (path.equals("/echo") ? exchange.getRequestHeaders().getFirst("X-Key") + ":" + body
                    : path.equals("/ok") ? "h\u00e9llo" : "nope").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count, not the character count, because é takes two
            // bytes in UTF-8; /echo, /ok and unknown paths other than /missing all get 200.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Built from the port actually bound, since port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A fully set-up activity is needed so the helpers can start activities and show dialogs
        // from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to 20 seconds for the background work, then idles the main looper so whatever the
     * task queued for the main thread runs before the test checks the results.
     */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs one Task of the given request kind against base + path, posting "<é/>" with X-Key = k,
     * which /echo echoes back. It returns the intent the task started, and that intent must
     * relaunch the host's own class.
     */
    private Intent relaunch(int request, String path) throws Exception {
        ActivityHelper.Task task = new ActivityHelper(host).new Task(host, null);
        task.setRequest(request);
        task.setPostMessage("<\u00e9/>");
        task.addPostParams("X-Key", "k");
        task.execute(base + path);
        finish(task);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(host.getClass().getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void checkConnectionOpensActivityWithFailureInExtra() throws Exception {
        // A 200 answer opens the target class with no checkConnect extra; a 404 puts a message
        // carrying the status code into that extra.
        CheckConnection ok = new CheckConnection(host, DataActivity.class);
        ok.execute(base + "/ok");
        finish(ok);
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.hasExtra("checkConnect"));

        CheckConnection missing = new CheckConnection(host, DataActivity.class);
        missing.execute(base + "/missing");
        finish(missing);
        assertEquals("Can nnot connect to Server [404]", shadowOf(host).getNextStartedActivity().getStringExtra("checkConnect"));
    }

    @Test
    public void taskRelaunchesActivityWithGetPostAndStatusResults() throws Exception {
        // GET on /ok puts the decoded body in "data", the status 200 in the code extra, and no
        // error extra.
        Intent get = relaunch(ActivityHelper.GET_METHOD, "/ok");
        assertEquals("h\u00e9llo", get.getStringExtra("data"));
        assertEquals(200, get.getIntExtra(ActivityHelper.RESP_CODE_KEY, 0));
        assertFalse(get.hasExtra(ActivityHelper.RESP_ERROR_KEY));

        // "k:<é/>" proves the X-Key value and the UTF-8 body both reached the server.
        Intent post = relaunch(ActivityHelper.POST_METHOD, "/echo");
        assertEquals("k:<\u00e9/>", post.getStringExtra("data"));

        // The status-only request reports 404 and the error body, and adds no "data" extra.
        Intent status = relaunch(ActivityHelper.RESP_CODE_METHOD, "/missing");
        assertEquals(404, status.getIntExtra(ActivityHelper.RESP_CODE_KEY, 0));
        assertEquals("nope", status.getStringExtra(ActivityHelper.RESP_ERROR_KEY));
        assertFalse(status.hasExtra("data"));

        // A plain GET that gets 404 also carries the error body.
        Intent refused = relaunch(ActivityHelper.GET_METHOD, "/missing");
        assertEquals("nope", refused.getStringExtra(ActivityHelper.RESP_ERROR_KEY));

        // Binding and then closing a ServerSocket leaves a port with no listener, so the POST
        // fails to connect and the task must still relaunch with an error extra.
        try (ServerSocket closed = new ServerSocket(0)) {
            base = "http://127.0.0.1:" + closed.getLocalPort();
        }
        assertTrue(relaunch(ActivityHelper.POST_METHOD, "/echo").hasExtra(ActivityHelper.RESP_ERROR_KEY));
    }

    @Test
    public void dialogsLockOrientationUntilOkAndMessagesSpeak() {
        // The info dialog shows and speaks its message and locks the orientation to NOSENSOR;
        // pressing OK and idling restores SENSOR.
        ActivityHelper helper = new ActivityHelper(host);
        TextToSpeech tts = new TextToSpeech(host, null);
        helper.displayInfoDialog("Title", "Body", tts, null);
        assertEquals("Body", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Body", shadowOf(tts).getLastSpokenText());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, host.getRequestedOrientation());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.getRequestedOrientation());

        // showMessage both toasts and speaks the same text.
        helper.showMessage(host, "Hi", tts);
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals("Hi", shadowOf(tts).getLastSpokenText());

        // With true as the last argument, pressing OK on the sync dialog finishes the host.
        helper.syncInfoDialog("Error", "Down", true);
        assertEquals("Down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /**
     * Builds a throwaway event at (x, y) that stands for a fling's start or end point.
     */
    private static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
    }

    @Test
    public void swipeDetectorReportsLeftAndRightApart() {
        List<Integer> seen = new ArrayList<Integer>();
        // seen::add records every direction the detector reports, in order.
        SwipeGestureDetector detector = new SwipeGestureDetector(seen::add);
        // Four flings: 200 px left at fast speed, 200 px right, a left fling that drifts 300 px
        // vertically, and a left fling at only -100 velocity; only the first two may report.
        detector.onFling(at(300, 100), at(100, 100), -1000, 0);
        detector.onFling(at(100, 100), at(300, 100), 1000, 0);
        detector.onFling(at(300, 100), at(100, 400), -1000, 0);
        detector.onFling(at(300, 100), at(100, 100), -100, 0);
        assertEquals(Arrays.asList(SwipeGestureDetector.SWIPE_LEFT, SwipeGestureDetector.SWIPE_RIGHT), seen);
        // The constants must differ, or the order check above would prove nothing.
        assertNotEquals(SwipeGestureDetector.SWIPE_LEFT, SwipeGestureDetector.SWIPE_RIGHT);
    }
}
