package pdf.reader;

/**
 * Base of the parsed drawing states; type tells which kind a state is (2 for ParsedState).
 */
public class StateBase {
	public int type;
}
