/*
 * Base for inline iText decorations. getChunks wraps the element itself in a single separator
 * Chunk with the vertical flag set, so iText calls draw with the chunk's coordinates while it lays
 * out the line. draw does nothing here, and subclasses override it. The offset field lets a
 * subclass shift its drawing vertically, as UnderlineChunk does.
 */
package pdf.decor;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ElementListener;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.ArrayList;
import java.util.List;

public class DrawableElement implements LineDrawer, Element {
    protected LineDrawer drawer = null;

    protected float offset = 0f;

    @Override
    public List<Chunk> getChunks() {
        List<Chunk> list = new ArrayList<>();
        list.add(new Chunk(this, true));
        return list;
    }

    @Override
    public boolean isContent() {
        return true;
    }

    @Override
    public boolean isNestable() {
        return false;
    }

    @Override
    public boolean process(ElementListener listener) {
        try {
            // Hands this element to the listener and turns a DocumentException into false, so
            // callers see a failure only through the return value.
            return listener.add(this);
        } catch (DocumentException de) {
            return false;
        }
    }

    @Override
    public int type() {
        return Element.YMARK;
    }

    @Override
    public void draw(PdfContentByte canvas, float x1, float y1, float x2, float y2, float lineTop) {
    }
}
