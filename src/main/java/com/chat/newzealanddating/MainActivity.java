/*
 * Hosts the chat list fragment over the whole content area, and registers it for component
 * callbacks while the activity lives.
 */
package com.chat.newzealanddating;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.chat.newzealanddating.Chats.ChatsFragment;

public class MainActivity extends FragmentActivity {
    public ChatsFragment chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chats = new ChatsFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, chats).commit();
        // So that onTrimMemory reaches the fragment.
        registerComponentCallbacks(chats);
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration made in onCreate, so the fragment gets no callbacks after the
        // activity is destroyed.
        unregisterComponentCallbacks(chats);
        super.onDestroy();
    }
}
