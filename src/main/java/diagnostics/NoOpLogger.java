/*
 * Logger that throws away every message and reports every level as disabled.
 */
package diagnostics;

import com.itextpdf.text.log.Level;

/**
 * Default empty logger implementation
 */
public final class NoOpLogger implements Logger {

	public NoOpLogger() {
	}

	@Override
	public boolean isEnabled(Level level) {
		return false;
	}

	@Override
	public void log(String message, Exception e) {
	}

	@Override
	public Logger getLogger(Class<?> clazz) {
		// Returns itself, so one instance serves every class.
		return this;
	}

	@Override
	public void error(String message) {}

	@Override
	public void info(String message) {}

	@Override
	public void warn(String message) {}
	
}
