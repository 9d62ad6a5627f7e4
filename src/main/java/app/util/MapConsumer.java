/*
 * Adapts a raw Consumer by casting each accepted value to a Map and passing it, together with the
 * delegate, to HttpDownloader.notifyContentLength.
 */
package app.util;

import java.util.Map;
import java.util.function.Consumer;

public final class MapConsumer implements Consumer {
  public final Consumer delegate;

  public MapConsumer(Consumer delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void accept(Object value) {
    HttpDownloader.notifyContentLength(this.delegate, (Map) value);
  }
}
