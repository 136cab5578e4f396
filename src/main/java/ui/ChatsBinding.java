/*
 * Inflates the chats layout and looks up its refresh layout and list once, so callers reach them
 * as fields.
 */
package ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.newzealanddating.R;

// The views of res/layout/chats.xml.
public class ChatsBinding {
    public final FrameLayout root;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView chatList;

    private ChatsBinding(FrameLayout root) {
        this.root = root;
        // findViewById gives null if the layout lacks the id, and the field then stays null.
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        chatList = root.findViewById(R.id.chatList);
    }

    public static ChatsBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching, so the caller adds root to parent; the layout's root must be
        // a FrameLayout or the cast throws.
        return new ChatsBinding((FrameLayout) inflater.inflate(R.layout.chats, parent, false));
    }
}
