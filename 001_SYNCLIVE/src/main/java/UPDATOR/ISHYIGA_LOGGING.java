/*
 * The updater's log: one HTML line per message, appended to PIU/piu_log.html under the working
 * directory. Messages may carry <br> tags of their own.
 */
package UPDATOR;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

public class ISHYIGA_LOGGING {

    private final File logFile = new File(IshyigaUpdateManager.PIU_ROOT_FOLDER, "piu_log.html");

    public void Log(String message, Level level, String className) {
        logFile.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(logFile, true)) {
            out.write("<p>" + new Date() + " <b>" + level + "</b> " + className + "<br>" + message + "</p>\n");
        } catch (IOException ex) {
            System.err.println("ISHYIGA_LOGGING " + ex);
        }
    }
}
