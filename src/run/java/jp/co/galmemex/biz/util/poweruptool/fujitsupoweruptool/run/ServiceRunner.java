/*
 * Replays a script against a ServiceSession, one line per action, and prints each line and the
 * result of each call. Events the client receives are printed as they arrive. Afterwards it prints
 * the tones played, the last vibration and the state of both devices.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.run;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The start: binds MainService as a client app would and follows the script named by -Dscript.
 * Script lines: scan SYMBOLOGY TEXT [CHARSET] | call FUNCTION ARGS... | wait MS | unbind
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRunner {

    @Test
    public void run() throws Exception {
        ServiceSession session = new ServiceSession(event ->
                System.out.println("event " + event.getName() + " " + event.getData()));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "src/run/sample.script")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to a single empty word, so it is skipped like a # comment.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
                case "scan":
                    // The charset is optional: "scan 3 A" shows A in UTF-8.
                    session.scanner.show(Integer.parseInt(words[1]), words[2],
                            words.length > 3 ? words[3] : "UTF-8");
                    break;
                case "call":
                    // Every word after the function name is a string argument, so "call playBuzzer
                    // 24 50" passes two.
                    System.out.println("= " + session.call(words[1],
                            Arrays.copyOfRange(words, 2, words.length)));
                    break;
                case "wait":
                    // Sleeps in 10 ms steps and idles the looper each time, so events from the
                    // scan thread get delivered.
                    ServiceSession.waitFor(Long.parseLong(words[1]));
                    break;
                case "unbind":
                    session.unbind();
                    break;
                default:
                    // An unknown first word stops the run.
                    throw new IllegalArgumentException("Unknown script line: " + line);
            }
        }
        System.out.println("tones played: " + ShadowToneGenerator.getPlayedTones());
        System.out.println("last vibration: " + ServiceSession.lastVibration() + " ms");
        System.out.println(session.scanner);
        System.out.println(session.syscall);
    }
}
