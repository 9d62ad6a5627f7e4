package com.valretro.juicer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * An ImageView clipped to the shape the layout gives it (app:shapeAppearanceOverlay); used for
 * the user's avatar in the settings screen.
 */
public class JShapeableImageView extends ShapeableImageView {
    public JShapeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
