/*
 * Drives the chat screen end to end under Robolectric. Each test sets the signed-in uid through
 * the auth stub, builds MainActivity, and advances the paused main looper by hand with idle so
 * that posted tasks, timeouts and snapshots run. Data goes in through the in-memory Firestore
 * stub. Results are read from the laid-out list children, the spinner, the background and toasts.
 */
package com.chat.newzealanddating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import broadcast.BroadcastHub;
import chatlist.ChatSnapshotListener;
import com.chat.newzealanddating.Chats.ChatsFragment;
import com.google.firebase.firestore.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import state.ChatVisibility;

// Each test signs in a user of its own: the in-memory Firestore lasts as long as the JVM.
@RunWith(RobolectricTestRunner.class)
public class ChatsScreenTest {
    ActivityController<MainActivity> controller;

    /**
     * The stub calls this collection's listeners on a later looper turn, so an idle is needed
     * before the write shows.
     */
    static void write(String uid, String other, long sent) {
        FirebaseFirestore.getInstance().collection("users").document(uid).collection("chats").document(other)
                .set(Map.of("user_nickname", other, "user_message", "hi " + other, "user_thumbnail", "", "user_datesent", sent));
    }

    /**
     * Robolectric's paused looper runs posted work only when time is advanced; this is how delays
     * and retries are reached.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ChatsFragment start(String uid) {
        // A null uid clears the property, which the auth stub reads as signed out.
        if (uid == null) System.clearProperty("stub.auth.uid");
        else System.setProperty("stub.auth.uid", uid);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller.get().chats;
    }

    // Each row as "nickname message".
    static List<String> rows(ChatsFragment f) {
        List<String> shown = new ArrayList<>();
        // Counts laid-out children, not adapter items, so rows scrolled off screen are left out.
        for (int i = 0; i < f.binding.chatList.getChildCount(); i++) {
            TextView nickname = f.binding.chatList.getChildAt(i).findViewById(R.id.nickname);
            shown.add(nickname.getText() + " " + ((TextView) f.binding.chatList.getChildAt(i).findViewById(R.id.message)).getText());
        }
        return shown;
    }

    @Test
    public void showsTheScreenAndStartsTheFirstLoad() {
        ChatsFragment f = start("ivy");
        assertSame(f.adapter, f.binding.chatList.getAdapter());
        assertNotNull(f.chatListener);
        idle(2000);
        assertFalse(f.binding.swipeRefresh.isRefreshing());
        assertEquals(0x00FFFFFF, ((ColorDrawable) f.binding.root.getBackground()).getColor());
    }

    @Test
    public void listsTheFiveNewestChatsLive() {
        // Six chats with user_datesent 100 to 600, and one under another user: the list must show
        // the five highest, newest first, and none of bob's.
        for (int i = 1; i <= 6; i++) write("alice", "u" + i, i * 100);
        write("bob", "u9", 9999);
        ChatsFragment f = start("alice");
        assertEquals(List.of("u6 hi u6", "u5 hi u5", "u4 hi u4", "u3 hi u3", "u2 hi u2"), rows(f));
        // A write with 700 pushes u2 out of the five.
        write("alice", "u7", 700);
        idle(100);
        assertEquals(List.of("u7 hi u7", "u6 hi u6", "u5 hi u5", "u4 hi u4", "u3 hi u3"), rows(f));
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        ChatsFragment f = start("carol");
        // The live listener is removed first, so u1 can appear only through the refresh's new
        // listener.
        f.chatListener.remove();
        write("carol", "u1", 100);
        // The refresh listener is read from SwipeRefreshLayout's private field and called as the
        // gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.binding.swipeRefresh)).onRefresh();
        idle(100);
        assertEquals(List.of("u1 hi u1"), rows(f));
    }

    @Test
    public void signedOutRetriesAfterOneTwoAndThreeSecondsThenShowsTheError() {
        ChatsFragment f = start(null);
        // Loads at 0, 6000, 13000 and 21000 ms each time out after TIMEOUT_MS, at 5000, 11000,
        // 18000 and 26000 ms, with waits of 1, 2 and 3 s between. So there is no toast by 25 s and
        // one by 26 s.
        idle(25000);
        assertNull(ShadowToast.getLatestToast());
        idle(1000);
        assertEquals("Network connectivity issues", ShadowToast.getTextOfLatestToast());
        idle(60000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(f.binding.swipeRefresh.isRefreshing());
        assertEquals(0, rows(f).size());
    }

    @Test
    public void snapshotErrorsRetryGoodSnapshotsResetAndCloseErrorsShowOnce() {
        ChatsFragment f = start("dave");
        // The error sets retryCount to 1. The retry's load a second later gets the stub's first
        // snapshot at once, which resets it to 0.
        new ChatSnapshotListener(f, 0).onEvent(null, new FirebaseFirestoreException("unavailable"));
        assertEquals(1, f.retryCount.get());
        idle(1100);
        assertEquals(0, f.retryCount.get());
        f.showError("first");
        f.showError("second");
        idle(10);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void newChatMessageLoadsAgainOnlyWhileResumed() {
        ChatsFragment f = start("erin");
        BroadcastHub hub = BroadcastHub.getInstance(f.requireContext());
        ListenerRegistration before = f.chatListener;
        // The receiver loads inside sendBroadcast, so the listener is already replaced without
        // idling.
        hub.sendBroadcast(new Intent("NEW_CHAT_MESSAGE"));
        assertNotSame(before, f.chatListener);
        controller.pause();
        hub.sendBroadcast(new Intent("NEW_CHAT_MESSAGE"));
        assertNull(f.chatListener);
        controller.resume().pause().resume();
        // After further resume cycles the hub still holds one entry for the receiver, so
        // registrations do not pile up.
        assertEquals(1, hub.receivers.get(f.chatReceiver).size());
    }

    @Test
    public void pauseAndResumeKeepThePlace() {
        for (int i = 1; i <= 5; i++) write("fay", "u" + i, i);
        ChatsFragment f = start("fay");
        RecyclerView list = f.binding.chatList;
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        f.binding.swipeRefresh.getLayoutParams().height = 100;
        f.binding.swipeRefresh.requestLayout();
        idle(100);
        list.scrollBy(0, 150);
        // Saves both the position and the pixel offset of the first child; the scroll to the top
        // while paused must be undone on resume.
        int position = layout.findFirstVisibleItemPosition(), top = list.getChildAt(0).getTop();
        assertTrue(position > 0 && top < 0);
        controller.pause();
        assertFalse(ChatVisibility.current.visible);
        assertTrue(f.glideManager.isPaused());
        list.scrollToPosition(0);
        controller.resume();
        idle(300);
        assertEquals(position, layout.findFirstVisibleItemPosition());
        assertEquals(top, list.getChildAt(0).getTop());
        assertTrue(ChatVisibility.current.visible);
        assertFalse(f.glideManager.isPaused());
    }

    @Test
    public void trimMemoryReleasesTheCacheAndRebindsTheRows() {
        write("gil", "u1", 100);
        ChatsFragment f = start("gil");
        // The buffer and the stale text make both effects visible: the queue empties at once, and
        // the row is rebound by the next idle.
        f.chatCache.dataCache.bufferQueue.add(new byte[8]);
        ((TextView) f.binding.chatList.getChildAt(0).findViewById(R.id.nickname)).setText("stale");
        controller.get().onTrimMemory(ChatsFragment.TRIM_MEMORY_COMPLETE);
        assertTrue(f.chatCache.dataCache.bufferQueue.isEmpty());
        idle(100);
        assertEquals(List.of("u1 hi u1"), rows(f));
    }

    @Test
    public void leavingTheScreenStopsEverythingAndANewViewLoadsAgain() {
        ChatsFragment f = start("hal");
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        assertNull(f.chatCache);
        assertNull(f.adapter);
        // A snapshot would set retryCount to 0, a timeout to 3.
        f.retryCount.set(2);
        write("hal", "u1", 100);
        // 10 s covers a full timeout and a retry wait, so an unchanged count shows that no
        // snapshot or timeout reached the fragment after detach.
        idle(10000);
        assertEquals(2, f.retryCount.get());
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        idle(100);
        assertEquals(List.of("u1 hi u1"), rows(f));
    }

    @Test
    public void nativeUserCacheKeepsEachUsersImage() {
        ChatsFragment f = new ChatsFragment();
        // cacheUser and getUser are static and take the fragment. A second store for u1 replaces
        // its bytes, and an unknown uid gives null.
        ChatsFragment.cacheUser(f, "u1", "Ann", new byte[] {1, 2});
        ChatsFragment.cacheUser(f, "u2", "Bob", new byte[] {3});
        assertArrayEquals(new byte[] {1, 2}, ChatsFragment.getUser(f, "u1", ""));
        assertArrayEquals(new byte[] {3}, ChatsFragment.getUser(f, "u2", ""));
        ChatsFragment.cacheUser(f, "u1", "Ann", new byte[] {4});
        assertArrayEquals(new byte[] {4}, ChatsFragment.getUser(f, "u1", ""));
        assertNull(ChatsFragment.getUser(f, "nobody", ""));
    }
}
