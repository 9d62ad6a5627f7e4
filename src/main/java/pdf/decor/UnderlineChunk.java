/*
 * Draws a horizontal line inside a chunk's span when iText calls draw. The line's length is a
 * percentage of the span or a fixed length, it is aligned left, right or centered, and it sits at
 * the line's y plus the inherited offset. The graphics state is saved and restored around the
 * drawing, so the line width and stroke color set here do not leak into later content.
 */
package pdf.decor;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfContentByte;

public class UnderlineChunk extends DrawableElement {

    protected float lineWidth = 1.0f;
    protected float percentage = 100.0f;

    protected BaseColor color;

    protected int alignment = Element.ALIGN_BOTTOM;


    @Override
    public void draw(PdfContentByte canvas, float x1, float y1, float x2, float y2, float lineTop) {
        canvas.saveState();
        // lineTop is used as the y coordinate, while y1 and y2 are ignored.
        drawUnderline(canvas, x1, x2, lineTop);
        canvas.restoreState();
    }

    public void drawUnderline(PdfContentByte canvas, float x1, float x2, float y) {
        float startPoint;
        float totLength;

        // A negative percentage means an absolute length, so -30 gives 30 units. Otherwise the
        // length is a share of the span, so a span of 200 at 50 gives 100.
        if (getPercentage() < 0) {
            totLength = -getPercentage();
        } else {
            totLength = (x2 - x1) * getPercentage() / 100.0f;
        }

        // 0: left, 2: right, anything else: centered
        switch (getAlignment()) {
            case Element.ALIGN_LEFT:
                startPoint = 0.0f;
                break;
            case Element.ALIGN_RIGHT:
                // startPoint is measured from x1. With a span of 200 and a length of 100, right
                // alignment starts at 100 and centered starts at 50; the default ALIGN_BOTTOM
                // falls through to centered.
                startPoint = (x2 - x1 - totLength);
                break;
            default:
                startPoint = (x2 - x1 - totLength) / 2;
                break;
        }

        canvas.setLineWidth(getLineWidth());

        // Without a color, the stroke uses whatever stroke color the canvas already has.
        if (getColor() != null) {
            canvas.setColorStroke(getColor());
        }

        canvas.moveTo(x1 + startPoint, y + offset);
        canvas.lineTo(x1 + startPoint + totLength, y + offset);
        canvas.stroke();
    }


    public int getAlignment() {
        return alignment;
    }

    public BaseColor getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getPercentage() {
        return percentage;
    }
}
