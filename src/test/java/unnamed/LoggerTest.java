/*
 * Checks that the shared Logger singleton drops info messages at ERROR level and logs them once
 * the level is INFO.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void restoreLevel() {
        // The level is shared state, so it is reset after each test to keep later tests at ERROR.
        Logger.INSTANCE.setLogLevel(LogLevel.ERROR);
    }

    @Test
    public void infoIsLoggedOnlyAtInfoLevel() {
        Logger.INSTANCE.error("failed");
        Logger.INSTANCE.info("dropped");
        Logger.INSTANCE.setLogLevel(LogLevel.INFO);
        Logger.INSTANCE.info("kept");

        assertEquals("[failed, kept]", ShadowLog.getLogsForTag("AudioPlayers").stream().map(log -> log.msg).toList().toString());
    }
}
