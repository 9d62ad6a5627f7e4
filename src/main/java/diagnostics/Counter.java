/*
 * Records a byte count, and supplies the counter to use for a given class.
 */
package diagnostics;

public interface Counter {
	void count(long byteCount);

	Counter getCounter(Class<?> clazz);
}
