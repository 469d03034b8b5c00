// Stand-in for the ImagePicker library (com.esafirm.imagepicker): a picked image, as a local file.
package com.esafirm.imagepicker.model;

/**
 * An image handed back by the picker: the absolute path of a readable local file.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The absolute path of the image file. */
    public String getPath() {
        return path;
    }
}
