/*
 * Acts on a broadcast for a fragment, picked by type; type 4 runs a load at once.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chat.newzealanddating.Chats.ChatsFragment;

import chatlist.ChatTask;

public class ChatReceiver extends BroadcastReceiver {
    private final ChatsFragment fragment;
    private final int type;

    public ChatReceiver(ChatsFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (type) {
            case 4: // A new chat message: load again.
                // The task runs directly, not posted, so through BroadcastHub the load happens
                // inside sendBroadcast; load itself checks that the fragment is active.
                new ChatTask(fragment, 3).run();
                break;
        }
    }
}
