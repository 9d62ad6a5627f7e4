/*
 * Holds one PeriodicMessageCounter for the whole process, and every getCounter call goes to that
 * same instance.
 */
package diagnostics;

public class CounterFactory {

	private static CounterFactory instance = new CounterFactory();

	private Counter counter;

	private CounterFactory() {
		counter = new PeriodicMessageCounter();
	}

	public static Counter getCounter(Class<?> clazz) {
		return instance.counter.getCounter(clazz);
	}
}
