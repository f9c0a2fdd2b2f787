package net.telletor.speed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public class StartTest {
    private Device device;

    @After
    public void close() throws Exception {
        device.close();
    }

    @Test
    public void startsOnTheMenuAndTheTwoPlayerButtonDeals() throws Exception {
        device = new Device();
        device.sleep(300);
        // the two buttons are drawn, the ranking button not before a name is saved
        assertEquals(0xff1e5ac8, device.screen.getPixel(240, 490));
        assertEquals(0xff1e5ac8, device.screen.getPixel(240, 570));
        assertEquals(0xff006e28, device.screen.getPixel(240, 680));
        device.tap(240, 854 / 4 * 3 - 45 - 110 + 37);
        device.waitFor(() -> device.scene() == 2);
        assertEquals(1, (int) device.get("gameMode"));
    }
}
