package pdf.decor;

import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.draw.DrawInterface;

/**
 * UnderlineChunk draws at lineTop and ignores y1 and y2.
 */
public interface LineDrawer extends DrawInterface {
    /**
     * @param canvas   canvas：  draw line on the canvas
     * @param x1:      start x. 开始绘制的x坐标
     * @param y1:      start y
     * @param x2:      end x
     * @param y2:      end y
     * @param lineTop: y coordinate the line is drawn from
     **/
    void draw(PdfContentByte canvas, float x1, float y1, float x2, float y2, float lineTop);

}
