// Stand-in for the Euro Message push SDK (euromsg.com.euromobileandroid): the kind of a push.
package euromsg.com.euromobileandroid.enums;

/** A text push, or a push with an image at its mediaUrl. */
public enum PushType {
    Text,
    Image
}
