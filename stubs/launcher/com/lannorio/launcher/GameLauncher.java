package com.lannorio.launcher;

import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.server.GameServer;
import com.zaltanix.comsdk.SdkManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Stand-in for the game on a device: it starts the game-server stand-in and SdkActivity under Robolectric with the project's
 * manifest and resources, then reads the game's calls from standard input, one a line, makes each
 * through SdkManager.instance() on the main looper as a Unity script would, lets the program
 * settle, and prints each getter's value, the last toast, the activity on top and the texts it shows
 * (UnitySendMessage prints itself). "tap <text>" taps what shows that text, "type <n> <text>" types
 * into the n-th field shown, and "back" presses back, as the player would; "network on|off" turns the
 * device's network on or off; "ban <uid>" has the game server ban an account.
 */
public class GameLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // the SDK's timers would keep the program alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Run by Robolectric, so that the calls happen inside its Android sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void play() throws Exception {
            GameServer server = GameServer.start();
            Device device = Device.start();
            GlobalConfig.getInstance().apiUrl = server.url();
            System.out.println("top: " + device.top().getClass().getName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            int toasts = 0;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    if (line.startsWith("tap ")) {
                        System.out.println(device.tap(line.substring(4).trim()) ? "tapped" : "nothing to tap");
                    } else if (line.startsWith("type ")) {
                        String[] words = line.split("\\s+", 3);
                        System.out.println(device.type(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "") ? "typed" : "no such field");
                    } else if (line.equals("back")) {
                        device.back();
                    } else if (line.startsWith("network ")) {
                        boolean on = line.endsWith(" on");
                        server.setReachable(on);
                        device.network(on);
                    } else if (line.startsWith("ban ")) {
                        server.ban(line.substring(4).trim());
                        System.out.println("banned");
                    } else {
                        call(line);
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                device.settle();
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println("top: " + device.top().getClass().getName());
                System.out.println("shows: " + String.join(" | ", device.texts()));
            }
        }

        private void call(String line) {
            SdkManager sdk = SdkManager.instance();
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "login": sdk.login(); break;
                case "logout": sdk.logout(); break;
                case "switchUser": sdk.switchUser(); break;
                case "pay": sdk.pay(words[1], words[2], words[3], words[4]); break;
                case "setUserInfo": sdk.setUserInfo(line.substring("setUserInfo".length()).trim().split(",", -1)); break;
                case "showMenu": sdk.showMenu(Boolean.parseBoolean(words[1])); break;
                case "quitGame": sdk.quitGame(); break;
                case "contactCustomService": sdk.contactCustomService(); break;
                case "setLanguage": sdk.setLanguage(Integer.parseInt(words[1])); break;
                case "track":
                    HashMap<String, String> values = new HashMap<>();
                    for (int i = 2; i < words.length; i++) {
                        String[] pair = words[i].split("=", 2);
                        values.put(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                    sdk.track(words[1], values);
                    break;
                case "getUserID": System.out.println("getUserID: " + sdk.getUserID()); break;
                case "getSessionID": System.out.println("getSessionID: " + sdk.getSessionID()); break;
                case "getGameID": System.out.println("getGameID: " + sdk.getGameID()); break;
                case "getGameCode": System.out.println("getGameCode: " + sdk.getGameCode()); break;
                case "getChannelID": System.out.println("getChannelID: " + sdk.getChannelID()); break;
                case "getLogicID": System.out.println("getLogicID: " + sdk.getLogicID()); break;
                case "hasAccountSystem": System.out.println("hasAccountSystem: " + sdk.hasAccountSystem()); break;
                default: System.out.println("unknown call: " + words[0]);
            }
        }
    }
}
