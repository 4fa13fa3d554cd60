/*
 * Writes a program's activity through java.util.logging.
 */
package HTTP_URL;

import java.util.logging.Logger;

public class ActivityLogger {

    /**
     * One logger named after this class serves every instance; its configured handlers and level
     * decide where messages end up.
     */
    private static final Logger LOGGER = Logger.getLogger(ActivityLogger.class.getName());

    public void logInfo(String message) {
        LOGGER.info(message);
    }

    public void logSevere(String message) {
        LOGGER.severe(message);
    }
}
