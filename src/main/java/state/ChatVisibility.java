/*
 * One shared volatile flag for whether the chat list is on screen; any thread may set it.
 */
package state;

public class ChatVisibility {
    public static final ChatVisibility current = new ChatVisibility();
    public volatile boolean visible = false;

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
