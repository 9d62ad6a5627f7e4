/*
 * Makes a double tap cycle a PhotoViewAttacher between its three zoom levels, zooming around the
 * tapped point with animation, and hands single taps on to DefaultOnDoubleTapListener. The
 * attacher is the only state; any handler called while it is null returns false and changes
 * nothing.
 */
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class CyclingDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher;

    /**
     * The constructor and the setter share one path, so the attacher can be swapped later.
     */
    public CyclingDoubleTapListener(PhotoViewAttacher attacher){
        setPhotoViewAttacher(attacher);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher attacher){
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Picks the next level from the current scale; with minimum 1, medium 1.75 and maximum
            // 3, a tap at 1 goes to 1.75, at 1.75 goes to 3, and at 3 (or above) goes back to 1.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale()
                    && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignore
        }

        // The double tap counts as handled even when scaling threw the ignored exception.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning false leaves the events within a double tap to other handlers.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (attacher == null)
            return false;

        // the library's own single tap: photo tap inside the drawable, else view tap
        return new DefaultOnDoubleTapListener(attacher).onSingleTapConfirmed(ev);
    }
}
