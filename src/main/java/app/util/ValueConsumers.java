/*
 * Calls the consumer only for a non-null value, and for a String only when it has at least one
 * character; whitespace still counts.
 */
package app.util;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

public class ValueConsumers {

	// 值不为空时回调
	public static <E> void acceptNonEmpty(E value, Consumer<E> consumer) {
		if(value instanceof String) {
			if(StringUtils.isNotEmpty((String)value)) {
				consumer.accept(value);
			}
		}else if(value != null){
			consumer.accept(value);
		}
	}
}
