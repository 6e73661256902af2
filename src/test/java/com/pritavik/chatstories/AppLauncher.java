package com.pritavik.chatstories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The README's start command (build/start.sh): starts the app as the launcher does, against the
 * stand-in server, and prints each screen. Then reads commands from standard input:
 * `tap ID [N]`, `back`, `wait MS`, `quit`. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("stand-in server on port " + Device.server().getPort());
        Device device = new Device().launch();
        System.out.print(device.screen());
        device.waitMs(2500);
        System.out.print(device.screen());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "tap":
                        device.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                        break;
                    case "back":
                        device.back();
                        break;
                    case "wait":
                        device.waitMs(Long.parseLong(w[1]));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("commands: tap ID [N] | back | wait MS | quit");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            for (android.content.Intent i : device.external) System.out.println("-> outside the app: " + i);
            device.external.clear();
            System.out.print(device.screen());
        }
    }
}
