/*
 * Checks the main activity's channels from the Dart side: the deep-link method channel answers
 * initialLink with the launch link, the event channel streams later VIEW links while Dart listens,
 * and HCE broadcasts reach Dart only while the activity is started. sentToDart holds everything
 * Android sent, in order.
 */
package mn.grapecity.mostmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHANNEL = "mm_deep_link/channel";
    private static final String EVENTS = "mm_deep_link/events";

    @Test
    public void launchCreatesAppAndConfiguresChannels() {
        DartExecutor dart = Start.dart(Start.launch(null));

        assertTrue(RuntimeEnvironment.getApplication() instanceof MMApplication);
        // The launcher intent carries no data, yet initialLink still answers success.
        assertEquals("success", dart.call(CHANNEL, "initialLink", null).kind);
        dart.listen(EVENTS, null);
        // MmComponentPlugin answers any method other than open with notImplemented.
        assertEquals("notImplemented", dart.call("mm_component", "close", null).kind);
    }

    @Test
    public void initialLinkRepliesWithLaunchLink() {
        DartExecutor.Reply reply = Start.dart(Start.launch("mn.grapecity.mostmoney://pay?id=7")).call(CHANNEL, "initialLink", null);

        // Reply.toString joins kind and value, so this checks both.
        assertEquals("success mn.grapecity.mostmoney://pay?id=7", reply.toString());
    }

    @Test
    public void initialLinkWithoutLinkRepliesNullAndOtherMethodsNotImplemented() {
        DartExecutor dart = Start.dart(Start.launch(null));

        DartExecutor.Reply reply = dart.call(CHANNEL, "initialLink", null);
        assertEquals("success", reply.kind);
        assertNull(reply.value);
        // Other methods, such as latestLink, are expected to get notImplemented.
        assertEquals("notImplemented", dart.call(CHANNEL, "latestLink", null).kind);
    }

    @Test
    public void linksStreamWhileDartListens() {
        ActivityController<MainActivity> main = Start.launch(null);
        DartExecutor dart = Start.dart(main);

        dart.listen(EVENTS, null);
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mn.grapecity.mostmoney://open?id=1")));
        // A VIEW intent with no data is expected to reach Dart as an UNAVAILABLE error rather than
        // an event.
        main.newIntent(new Intent(Intent.ACTION_VIEW));
        dart.cancel(EVENTS, null);
        // Sent after cancel, so it is expected not to reach Dart.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mn.grapecity.mostmoney://open?id=2")));

        assertEquals("[" + EVENTS + " event mn.grapecity.mostmoney://open?id=1, "
                + EVENTS + " error [UNAVAILABLE, Link unavailable, null]]", dart.sentToDart.toString());
    }

    @Test
    public void hceDataReachesDartOnlyWhileStarted() {
        ActivityController<MainActivity> main = Start.launch(null);
        DartExecutor dart = Start.dart(main);
        Intent hce = new Intent("mn.grapecity.mostmoney.action.NOTIFY_HCE_DATA").putExtra("hcedata", "A0B1");

        RuntimeEnvironment.getApplication().sendBroadcast(hce);
        shadowOf(Looper.getMainLooper()).idle();
        // After pause and stop the second broadcast is expected to be dropped, leaving only the
        // first message.
        main.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(hce);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[nfc onHceData A0B1]", dart.sentToDart.toString());
    }
}
