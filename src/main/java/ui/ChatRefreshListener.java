/*
 * Turns a pull-to-refresh gesture into an immediate load (ChatTask type 3); other types do
 * nothing.
 */
package ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.newzealanddating.Chats.ChatsFragment;

import chatlist.ChatTask;

public record ChatRefreshListener(ChatsFragment fragment, int type) implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
        switch (type) {
            case 2: // Pull to refresh: load again.
                new ChatTask(fragment, 3).run();
                break;
        }
    }
}
