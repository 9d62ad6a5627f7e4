package diagnostics;

import com.itextpdf.text.log.Level;

/**
 * Logging interface whose getLogger may return the receiver itself, as NoOpLogger does, so one
 * instance can serve every class.
 */
public interface Logger {

    /**
     * Returns whether messages of the given level are logged by this logger.
     *
     * @param level the level to check
     * @return true if the level is logged
     */
	boolean isEnabled(Level level);

    /**
     * Logs a message together with an exception.
     *
     * @param message the message describing the problem
     * @param e the exception that occurred
     */
	void log(String message, Exception e);

	/**
	 * Returns a logger for the given class.
	 */
	Logger getLogger(Class<?> clazz);

	void error(String message);

	void info(String message);

	void warn(String message);
}
