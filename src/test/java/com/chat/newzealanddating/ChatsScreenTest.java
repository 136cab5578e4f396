package com.chat.newzealanddating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import com.chat.newzealanddating.Chats.ChatsFragment;
import com.google.firebase.firestore.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

// Each test signs in a user of its own: the in-memory Firestore lasts as long as the JVM.
@RunWith(RobolectricTestRunner.class)
public class ChatsScreenTest {
    ActivityController<MainActivity> controller;

    static void write(String uid, String other, long sent) {
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("chats").document(other)
                .set(Map.of("user_nickname", other, "user_message", "hi " + other, "user_thumbnail", "", "user_datesent", sent));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ChatsFragment start(String uid) {
        if (uid == null) System.clearProperty("stub.auth.uid");
        else System.setProperty("stub.auth.uid", uid);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller.get().chats;
    }

    // Each row as "nickname message".
    static List<String> rows(ChatsFragment f) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < f.binding.chatList.getChildCount(); i++) {
            TextView nickname = f.binding.chatList.getChildAt(i).findViewById(R.id.nickname);
            shown.add(nickname.getText() + " " + ((TextView) f.binding.chatList.getChildAt(i).findViewById(R.id.message)).getText());
        }
        return shown;
    }

    @Test
    public void showsTheScreenAndStartsTheFirstLoad() {
        ChatsFragment f = start("job1");
        assertSame(f.adapter, f.binding.chatList.getAdapter());
        assertNotNull(f.chatListener);
        idle(2000);
        assertFalse(f.binding.swipeRefresh.isRefreshing());
        assertEquals(0x00FFFFFF, ((ColorDrawable) f.binding.root.getBackground()).getColor());
    }

    @Test
    public void listsTheFiveNewestChatsLive() {
        for (int i = 1; i <= 6; i++) write("alice", "u" + i, i * 100);
        write("bob", "u9", 9999);
        ChatsFragment f = start("alice");
        assertEquals(List.of("u6 hi u6", "u5 hi u5", "u4 hi u4", "u3 hi u3", "u2 hi u2"), rows(f));
        write("alice", "u7", 700);
        idle(100);
        assertEquals(List.of("u7 hi u7", "u6 hi u6", "u5 hi u5", "u4 hi u4", "u3 hi u3"), rows(f));
    }
}
