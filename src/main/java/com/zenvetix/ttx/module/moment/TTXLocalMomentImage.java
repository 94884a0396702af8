/*
 * Describes one image of a moment by its file name and pixel size. The holder does no checks, so
 * the image id must be set before the upload can name the file it sends.
 */
package com.zenvetix.ttx.module.moment;

import com.fenvovel.ttx.data.TTXTransferObject;

/**
 * One image of a moment kept on the device until it is uploaded. The image id is the name of the
 * local image file, which is also the id the upload sends. Width and height are the pixel size of
 * the stored image. The send status comes from TTXTransferObject.
 */
public class TTXLocalMomentImage extends TTXTransferObject {

    private String imageId;

    /**
     * Stored as a float, and 0 until setWidth is called; the same holds for the height.
     */
    private float width;

    private float height;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
