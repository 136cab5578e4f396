/*
 * Runs a fragment step picked by type; type 12 copies the cached rows into the adapter and redraws
 * the list.
 */
package callbacks;

import com.chat.newzealanddating.Chats.ChatsFragment;

public record ChatCallback(ChatsFragment fragment, int type) implements Runnable {
    @Override
    public void run() {
        switch (type) {
            case 12: // Puts the rows in chatCache on the list; the first snapshot of a load stops the spinner.
                // The adapter takes the cache's list itself, not a copy, so a snapshot that
                // replaces chatCache.rows reaches the screen only when this runs again.
                fragment.adapter.rows = fragment.chatCache.rows;
                fragment.adapter.notifyDataSetChanged();
                if (fragment.firstSnapshot) {
                    fragment.firstSnapshot = false;
                    fragment.stopRefreshAnimation();
                }
                break;
        }
    }
}
