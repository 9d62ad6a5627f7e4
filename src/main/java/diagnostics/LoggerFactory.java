package diagnostics;

/**
 * Factory that provides a logger instance to use.
 * The logger is {@link NoOpLogger} and doesn't output anything.
 */
public class LoggerFactory {

	private static LoggerFactory instance = new LoggerFactory();
	
	private Logger logger;
	
	private LoggerFactory() {
		logger = new NoOpLogger();
	}
	
    public static Logger getLogger(Class<?> clazz) {
        // Every class receives the same NoOpLogger, since its getLogger returns itself.
        return instance.logger.getLogger(clazz);
    }
	
}
