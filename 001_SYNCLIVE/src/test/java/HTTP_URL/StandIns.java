package HTTP_URL;

import java.io.File;

import stubs.LiveService;
import stubs.Start;

/**
 * Starts the stand-ins of stubs/ once for the test JVM, which runs in target/run (a copy of
 * sample/).
 */
public class StandIns {

    public static LiveService live() throws Exception {
        return Start.all(new File(".."), new File("../../../stubs/releases"), new File("vine.sql"));
    }
}
