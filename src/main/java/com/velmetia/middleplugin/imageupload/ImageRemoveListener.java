/*
 * Callback that receives the display position of an image removed from the grid.
 */
package com.velmetia.middleplugin.imageupload;

public interface ImageRemoveListener {
    void onItemRemoved(int position);
}
