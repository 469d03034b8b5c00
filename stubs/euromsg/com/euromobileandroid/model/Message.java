// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): a push message read from
// the push's data map.
package euromsg.com.euromobileandroid.model;

import euromsg.com.euromobileandroid.enums.PushType;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a push, read from its data keys "message", "title", "pushType" ("Image" or
 * "Text"), "mediaUrl", "pushId" and "badge". getParams holds every data entry (e.g. "RequestId").
 */
public class Message {

    private final String message;
    private final String title;
    private final PushType pushType;
    private final String mediaUrl;
    private final String pushId;
    private final String badge;
    private final Map<String, Object> params;

    public Message(Map<String, String> data) {
        message = data.get("message");
        title = data.get("title");
        pushType = "Image".equalsIgnoreCase(data.get("pushType")) ? PushType.Image : PushType.Text;
        mediaUrl = data.get("mediaUrl");
        pushId = data.get("pushId");
        badge = data.get("badge");
        params = new HashMap<String, Object>(data);
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public PushType getPushType() {
        return pushType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getPushId() {
        return pushId;
    }

    public String getBadge() {
        return badge;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
