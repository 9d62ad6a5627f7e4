package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class a_2 implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher c;

    public a_2(PhotoViewAttacher attacher){
        a(attacher);
    }

    public void a(PhotoViewAttacher attacher){
        this.c = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (c == null)
            return false;

        try {
            float scale = c.getScale();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < c.getMediumScale()) {
                c.setScale(c.getMediumScale(), x, y, true);
            } else if (scale >= c.getMediumScale()
                    && scale < c.getMaximumScale()) {
                c.setScale(c.getMaximumScale(), x, y, true);
            } else {
                c.setScale(c.getMinimumScale(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignore
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (c == null)
            return false;

        // the library's own single tap: photo tap inside the drawable, else view tap
        return new DefaultOnDoubleTapListener(c).onSingleTapConfirmed(ev);
    }
}
