/*
 * State of type 2 that reads an index, a color and a depth, in that order, from a ByteReader.
 */
package pdf.reader;

import com.itextpdf.text.BaseColor;

import java.io.IOException;

public class ParsedState extends StateBase {
	int index = 0, depth;
	BaseColor color = BaseColor.WHITE;

	public ParsedState() {
		type = 2;

	}

	public BaseColor getColor() {
		return color;
	}

	public int getIndex() {
		return index;
	}

	public void read(ByteReader reader) throws IOException {
		index = reader.readUnsignedShort();
		color = reader.readColor();
		depth = reader.readUnsignedShort();

	}

}
