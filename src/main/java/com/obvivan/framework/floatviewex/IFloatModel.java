package com.obvivan.framework.floatviewex;

import android.graphics.Point;

/**
 * A float view model whose position can be carried over to its replacement.
 */
public interface IFloatModel {

    /**
     * The view's last position in its root view, in pixels.
     */
    Point getLastPosition();
}
