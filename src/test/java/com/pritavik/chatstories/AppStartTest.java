/*
 * Launches the app through Device and checks that the splash screen opens first. It also checks
 * that after 2.5 s of looper and wall-clock time the main screen has replaced it and shows "The
 * Last Train".
 */
package com.pritavik.chatstories;

import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.SplashScreen.view.SplashScreenActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsSplashThenMainScreen() throws Exception {
        Device.server();
        Device device = new Device().launch();
        assertEquals(SplashScreenActivity_.class, device.top().getClass());

        device.waitMs(2500);

        assertEquals(MainScreenActivity_.class, device.top().getClass());
        assertTrue(device.screen(), device.screen().contains("The Last Train"));
    }
}
