/*
 * Holds one shareable item: its kind, whether to share it, and its text.
 */
package common;

public class ShareElement {
    public enum ShareType {
        Profile_Picture,
        Name,
        SurName,
        Email,
        File
    }

    public ShareType Type;
    public boolean DoShare;
    public String Text;
}
