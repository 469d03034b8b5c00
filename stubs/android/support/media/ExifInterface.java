// Stand-in for the support library's ExifInterface (com.android.support:exifinterface, not on Maven
// Central), which Picasso 2.71828 reads a file's orientation with: it wraps the platform's
// android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

/** The EXIF tags of an image file, read through the platform's ExifInterface. */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    /** The tag's integer value, or the default when the file has no such tag. */
    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
