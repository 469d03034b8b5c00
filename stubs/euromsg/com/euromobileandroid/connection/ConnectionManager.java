// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): downloads a push's image.
package euromsg.com.euromobileandroid.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import euromsg.com.euromobileandroid.utils.EuroLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches images for pushes, on the calling thread. */
public class ConnectionManager {

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    /** Downloads and decodes the image at the URL; null when the URL is null or the download fails. */
    public Bitmap getBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            EuroLogger.debugLog("image download failed: " + e);
            return null;
        }
    }
}
