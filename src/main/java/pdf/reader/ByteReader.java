/*
 * Decodes little-endian integers, shorts and colors from a stream, and keeps an offset that
 * callers read through getPosition.
 */
package pdf.reader;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian values from a stream and counts the bytes consumed.
 */
public class ByteReader {
	int position;
	InputStream input;

	public ByteReader(InputStream input) {
		this.input = input;
	}

	public int getPosition() {
		return position;
	}

	public int readByte() throws IOException {
		position++;
		return input.read() & 0xff;
	}

	public BaseColor readColor() throws IOException {
		int r = readByte();
		int g = readByte();
		int b = readByte();
		// The fourth byte of each color is read and dropped.
		readByte();
		return new BaseColor(r, g, b);
	}

	public int readInt() throws IOException {
		// The offset moves on by four even when the stream has already ended, and in that case 0
		// is returned.
		position += 4;
		int n = input.read();
		if (n < 0)
			return 0;
		return n + (input.read() << 8) + (input.read() << 16) + (input.read() << 24);
	}

	public int readShort() throws IOException {
		int n = readUnsignedShort();
		// Converts to a signed value, so 65535 becomes -1 and 32768 becomes -32768.
		if (n > 32767)
			n -= 65536;
		return n;
	}

	public int readUnsignedShort() throws IOException {
		position += 2;
		int n = input.read();
		if (n < 0)
			return 0;
		return ((n + (input.read() << 8)) & 0xffff);
	}

	public void skip(int count) throws IOException {
		position += count;
		Utilities.skip(input, count);
	}

}
