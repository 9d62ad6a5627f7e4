package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class a_2 implements GestureDetector.OnDoubleTapListener {

    private c_2 c;

    public a_2(c_2 attacher){
        a(attacher);
    }

    public void a(c_2 attacher){
        this.c = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (c == null)
            return false;

        try {
            float scale = zip.C();
            float x = ev.getX();
            float y = ev.getY();

            if (scale < c.y()) {
                zip.Z(c.y(), x, y, true);
            } else if (scale >= c.y()
                    && scale < c.x()) {
                zip.Z(c.x(), x, y, true);
            } else {
                zip.Z(c.z(), x, y, true);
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

        c.u();
        zip.A();
        zip.B();
        return false;
    }
}
