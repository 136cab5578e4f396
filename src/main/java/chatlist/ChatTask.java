/*
 * Runs one of the chat list's steps for a fragment, picked by type. A load (type 3 or 7) makes
 * sure the cache and adapter exist, marks the fragment refreshing, re-arms the timeout and starts
 * the snapshot listener. The scroll steps either restore the saved position or reset it to the
 * top.
 */
package chatlist;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chat.newzealanddating.Chats.ChatsFragment;

import threading.ChatMainHandler;

public record ChatTask(ChatsFragment fragment, int type) implements Runnable {
    // How long a load waits for a snapshot before timeoutTask fires.
    public static final long TIMEOUT_MS = 5000;

    @Override
    public void run() {
        switch (type) {
            case 0: // timeoutTask: no snapshot came in time.
                fragment.scheduleRetry();
                break;
            case 3: // Loads again: a retry, a refresh or a new message.
            case 7: // The first load.
                load();
                break;
            case 4: // Restores the saved scroll position.
                layoutManager().scrollToPositionWithOffset(fragment.firstVisiblePosition, fragment.firstVisibleOffset);
                break;
            case 5: // Restores it again once the rows are laid out.
                fragment.runIfActive(new ChatTask(fragment, 4));
                break;
            case 6: // Nothing was saved: shows the list from its top.
                layoutManager().scrollToPosition(0);
                break;
            case 8: // Rebinds the rows after a memory trim.
                fragment.adapter.notifyDataSetChanged();
                break;
        }
    }

    private LinearLayoutManager layoutManager() {
        // Needs binding set and a LinearLayoutManager on the list; otherwise this throws.
        return (LinearLayoutManager) fragment.binding.chatList.getLayoutManager();
    }

    private void load() {
        // A broadcast or refresh that comes while the fragment is inactive or has no view does
        // nothing.
        if (!fragment.isActive() || fragment.binding == null) return;
        // The cache and adapter are created only when missing, so a view rebuilt after teardown
        // gets fresh ones.
        if (fragment.chatCache == null) {
            fragment.chatCache = new ChatCache();
        }
        if (fragment.adapter == null) {
            fragment.adapter = new ChatAdapter(fragment);
            // The adapter is attached only when it is newly created.
            fragment.binding.chatList.setAdapter(fragment.adapter);
        }
        fragment.refreshing = true;
        // Cancelling before posting keeps a single pending timeout. Repeated loads therefore move
        // the deadline: loads at 0 and 3000 ms time out at 8000 ms.
        ChatMainHandler.instance.cancel(fragment.timeoutTask);
        ChatMainHandler.instance.postDelayed(fragment.timeoutTask, TIMEOUT_MS);
        fragment.startChatListener();
    }
}
