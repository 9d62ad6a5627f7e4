package diagnostics;

import com.itextpdf.text.Version;
import com.itextpdf.text.pdf.codec.Base64;

/**
 * Counter that prints a stored message each time the call count passes the current threshold,
 * as long as Version.isAGPLVersion() holds. The threshold shrinks after the first print.
 */
public class PeriodicMessageCounter implements Counter {

	private static byte[] message = Base64.decode("DQoNCllvdSBhcmUgdXNpbmcgaVRleHQgdW5kZXIgdGhlIEFHUEwuDQoNCklmIHRoaXMgaXMgeW91ciBpbnRlbnRpb24sIHlvdSBoYXZlIHB1Ymxpc2hlZCB5b3VyIG93biBzb3VyY2UgY29kZSBhcyBBR1BMIHNvZnR3YXJlIHRvby4NClBsZWFzZSBsZXQgdXMga25vdyB3aGVyZSB0byBmaW5kIHlvdXIgc291cmNlIGNvZGUgYnkgc2VuZGluZyBhIG1haWwgdG8gYWdwbEBpdGV4dHBkZi5jb20NCldlJ2QgYmUgaG9ub3JlZCB0byBhZGQgaXQgdG8gb3VyIGxpc3Qgb2YgQUdQTCBwcm9qZWN0cyBidWlsdCBvbiB0b3Agb2YgaVRleHQgb3IgaVRleHRTaGFycA0KYW5kIHdlJ2xsIGV4cGxhaW4gaG93IHRvIHJlbW92ZSB0aGlzIG1lc3NhZ2UgZnJvbSB5b3VyIGVycm9yIGxvZ3MuDQoNCklmIHRoaXMgd2Fzbid0IHlvdXIgaW50ZW50aW9uLCB5b3UgYXJlIHByb2JhYmx5IHVzaW5nIGlUZXh0IGluIGEgbm9uLWZyZWUgZW52aXJvbm1lbnQuDQpJbiB0aGlzIGNhc2UsIHBsZWFzZSBjb250YWN0IHVzIGJ5IGZpbGxpbmcgb3V0IHRoaXMgZm9ybTogaHR0cDovL2l0ZXh0cGRmLmNvbS9zYWxlcw0KSWYgeW91IGFyZSBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIGhvdyB0byBpbnN0YWxsIHlvdXIgbGljZW5zZSBrZXkgdG8gYXZvaWQgdGhpcyBtZXNzYWdlLg0KSWYgeW91J3JlIG5vdCBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIHRoZSBiZW5lZml0cyBvZiBiZWNvbWluZyBhIGN1c3RvbWVyLg0KDQo=");

	private int callCount = 0;

	private int printCount = 0;

	private final int[] thresholds = new int[] { 10000, 5000, 1000 };

	private int nextThreshold = thresholds[0];

	private void maybeLog() {
		// callCount is compared before the increment, so each round needs threshold + 2 calls:
		// 10002 for the first print, then 5002 or 1002.
		if (callCount++ > nextThreshold) {
			// When Version.isAGPLVersion() is false nothing prints and the threshold stays, but the count still
			// resets.
			if (Version.isAGPLVersion()) {

				// The first print lowers the threshold to 5000, and every later print uses 1000.
				nextThreshold = ++printCount == 1 ? thresholds[1] : thresholds[2];
				System.out.println(new String(message));
			}
			callCount = 0;
		}
	}

	@Override
	public void count(long byteCount) {
		// byteCount is ignored, and each call counts once.
		maybeLog();
	}

	@Override
	public Counter getCounter(Class<?> clazz) {
		return this;
	}
}
