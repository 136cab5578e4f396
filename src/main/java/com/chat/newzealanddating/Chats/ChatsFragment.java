/*
 * Shows the signed-in user's newest chats in a RecyclerView and keeps them current through the
 * fragment lifecycle. onViewCreated reads the FirebaseAuth user and Firestore, sets up Glide, the
 * list and pull-to-refresh, then defers the first load to ChatMainHandler. onResume registers a
 * "NEW_CHAT_MESSAGE" receiver straight into BroadcastHub's receivers and actions maps and attaches
 * a Firestore snapshot listener; onPause removes both and saves the scroll position. The destroyed
 * flag, binding and adapter are shared with deferred ChatTask runs, which pass through isActive or
 * runIfActive. onDestroyView releases the view and drains the cache's object pools.
 */
package com.chat.newzealanddating.Chats;

import ui.ChatErrorTask;
import ui.ChatReceiver;
import ui.ChatRefreshListener;
import ui.ChatsBinding;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;

import chatlist.ChatAdapter;
import chatlist.ChatAnimationListener;
import chatlist.ChatCache;
import chatlist.ChatDataCache;
import chatlist.ChatSnapshotListener;
import chatlist.ChatTask;

import threading.ChatMainHandler;

import state.ChatVisibility;

import android.animation.ValueAnimator;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import callbacks.ChatCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.firebase.auth.FirebaseUser;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import tasks.TaskQueue;

import broadcast.BroadcastHub;
import broadcast.ReceiverEntry;

public class ChatsFragment extends Fragment implements ComponentCallbacks2 {
    /**
     * Counts retries for scheduleRetry; nothing in this class resets it, so the three-attempt
     * limit covers the fragment instance's whole life.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public ChatsBinding binding;
    public ListenerRegistration chatListener;

    static {
        // A load failure, including UnsatisfiedLinkError, is swallowed here, so a missing library
        // only shows up as an UnsatisfiedLinkError when a native method is first called.
        try {
            System.loadLibrary("chats-native");
        } catch (Throwable e) {
        }
    }

    /**
     * Kept as one field so stopRefreshAnimation and detachListeners can cancel this exact instance
     * on ChatMainHandler.
     */
    public final ChatTask timeoutTask = new ChatTask(this, 0);

    private native void cacheUserNative(String uid, String nickname, byte[] imageData);
    private native byte[] getUserNative(String uid, String thumbnailUrl);

    // Static bridges to the native user cache
    public static void cacheUser(ChatsFragment fragment, String uid, String nickname, byte[] imageData) {
        fragment.cacheUserNative(uid, nickname, imageData);
    }

    public static byte[] getUser(ChatsFragment fragment, String uid, String thumbnailUrl) {
        return fragment.getUserNative(uid, thumbnailUrl);
    }

    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;
    public ChatAdapter adapter;
    /**
     * Saved in onPause; -1 means no saved position, and onResume takes its restore branch only
     * when this is 0 or more.
     */
    public int firstVisiblePosition = -1;
    /**
     * Pixel top of the first attached row, so it can be negative: a row scrolled 30 px above the
     * list's top gives -30.
     */
    public int firstVisibleOffset = 0;
    /**
     * Makes onViewCreated read the current user and Firestore only once per view; onDestroyView
     * clears it so a new view reads them again.
     */
    public boolean initialized = false;
    public ChatCache chatCache;
    public final TaskQueue taskQueue =  new TaskQueue(0);
    /**
     * Set false in onCreateView and true in onDestroyView; isActive and showError both check it,
     * so deferred tasks and errors stop once the view is gone.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile long lastErrorTime = 0;
    /**
     * RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at the
     * cost of alpha.
     */
    public static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .format(DecodeFormat.PREFER_RGB_565)
            .skipMemoryCache(false)
            .priority(Priority.LOW);

    public RequestManager glideManager;
    public boolean refreshing = false;
    public boolean loggedIn = false;
    public boolean firstSnapshot = true;
    public final ChatReceiver chatReceiver = new ChatReceiver(this, 4);
    public final ChatCallback pendingCallback = new ChatCallback(this, 12);
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed.set(false);
        // If inflation throws, binding is not assigned, so onViewCreated returns early when it is
        // still null and the user sees an empty view.
        try {
            binding = ChatsBinding.inflate(inflater, container);
            return binding.root;
        } catch (Exception e) {
            return new View(requireContext());
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Marked before detachListeners so any task that is already queued sees the fragment as
        // inactive.
        destroyed.set(true);
        detachListeners();
        adapter = null;

        if(binding != null){
            try{
                if(glideManager != null){
                    // Cancels Glide loads targeting views inside the list before the list is
                    // detached.
                    glideManager.clear(binding.chatList);
                }
                // Clearing adapter and layout manager lets the RecyclerView let go of its item
                // views before binding is dropped.
                binding.chatList.setAdapter(null);
                binding.chatList.setLayoutManager(null);
                binding = null;
            } catch (Exception e){
            }
        }
        if(chatCache != null){
            ChatDataCache cache = chatCache.dataCache;
            // The cleanup task is cancelled before release so it cannot run against a released
            // cache.
            ChatMainHandler.instance.cancel(cache.cleanupTask);
            cache.release();
            try {
                ByteArrayOutputStream stream;
                // Each loop acquires until the pool returns null and resets or clears every object
                // without putting it back, leaving the pool empty; a failed cast or other
                // exception stops the remaining loops and is swallowed.
                while ((stream = (ByteArrayOutputStream) cache.streamPool.acquire()) != null) {
                    stream.reset();
                }
                ArrayList<?> list;
                while ((list = (ArrayList<?>) cache.listPool.acquire()) != null) {
                    list.clear();
                }
                HashSet<?> hashSet;
                while ((hashSet = (HashSet<?>) cache.setPool.acquire()) != null) {
                    hashSet.clear();
                }
                HashMap<?, ?> hashMap;
                while ((hashMap = (HashMap<?, ?>) cache.mapPool.acquire()) != null) {
                    hashMap.clear();
                }
                while ((hashMap = (HashMap<?, ?>) cache.secondaryMapPool.acquire()) != null) {
                    hashMap.clear();
                }
            } catch (Exception e){
            }
            if(cache.stream != null){
                try{
                    cache.stream.close();
                } catch (Exception e){
                }
            }
            // Drain the remaining queued buffers
            while (cache.bufferQueue.poll() != null) {
            }
            chatCache = null;
        }
        // Clearing these makes the next onViewCreated read FirebaseAuth again.
        loggedIn = false;
        initialized = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes onResume's registration under the receivers lock: all entries for chatReceiver
        // are taken out of the receivers map, marked dead, and removed from each of their action
        // lists.
        if (getContext() != null) {
            BroadcastHub broadcastManager = BroadcastHub.getInstance(getContext());
            HashMap receivers = broadcastManager.receivers;

            synchronized (receivers) {
                ArrayList<?> registered = (ArrayList<?>) broadcastManager.receivers.remove(chatReceiver);
                if (registered != null) {
                    // Loops run backwards because remove(k) shifts later elements left, which
                    // would skip entries in a forward loop.
                    for (int i = registered.size() - 1; i >= 0; i--) {
                        ReceiverEntry record = (ReceiverEntry) registered.get(i);
                        record.dead = true;
                        for (int j = 0; j < record.filter.countActions(); j++) {
                            String action = record.filter.getAction(j);
                            ArrayList<?> entries = (ArrayList<?>) broadcastManager.actions.get(action);
                            if (entries != null) {
                                for (int k = entries.size() - 1; k >= 0; k--) {
                                    ReceiverEntry entry = (ReceiverEntry) entries.get(k);
                                    if (entry.receiver == chatReceiver) {
                                        entry.dead = true;
                                        entries.remove(k);
                                    }
                                }
                                // An action with no remaining entries is removed from the map so
                                // no empty list is left behind.
                                if (entries.size() <= 0) {
                                    broadcastManager.actions.remove(action);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (binding != null) {
            RecyclerView.LayoutManager layoutManager = binding.chatList.getLayoutManager();
            // Position is saved only for a LinearLayoutManager; with no attached child the offset
            // falls back to 0.
            if (layoutManager instanceof LinearLayoutManager lm) {
                firstVisiblePosition = lm.findFirstVisibleItemPosition();
                View firstItem = binding.chatList.getChildAt(0);
                firstVisibleOffset = firstItem != null ? firstItem.getTop() : 0;
            }
        }
        // The Firestore listener and queued tasks stop while paused; onResume attaches a new
        // listener.
        detachListeners();
        if (getActivity() != null) {
            // When another fragment is on the back stack or also attached, this returns early, so
            // Glide requests are paused only when this fragment is alone.
            int backStack = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (backStack > 0 || getActivity().getSupportFragmentManager().getFragments().size() > 1) {
                ChatVisibility.current.setVisible(false);
                return;
            }
        }

        if(glideManager != null){
            glideManager.pauseRequests();
        }
        ChatVisibility.current.setVisible(false);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // An inactive fragment skips all of the below, including receiver registration, so onPause
        // finds nothing to remove.
        if (!isActive()) return;
        if (glideManager != null) {
            glideManager.resumeRequests();
        }
        ChatVisibility.current.setVisible(true);

        if (getContext() != null) {
            BroadcastHub broadcastManager = BroadcastHub.getInstance(getContext());
            IntentFilter filter = new IntentFilter("NEW_CHAT_MESSAGE");

            HashMap receivers = broadcastManager.receivers;
            HashMap actions = broadcastManager.actions;

            // Each call appends one new entry to the per-receiver list and to each action's list;
            // onPause removes the whole per-receiver list, so paired pause and resume calls leave
            // one entry.
            synchronized (receivers) {
                ReceiverEntry receiver = new ReceiverEntry(filter, chatReceiver);
                ArrayList<ReceiverEntry> registered = (ArrayList<ReceiverEntry>) receivers.get(chatReceiver);
                if (registered == null) {
                    registered = new ArrayList<>(1);
                    receivers.put(chatReceiver, registered);
                }
                registered.add(receiver);

                for (int i = 0; i < filter.countActions(); i++) {

                    String action = filter.getAction(i);
                    ArrayList<ReceiverEntry> entries = (ArrayList<ReceiverEntry>) actions.get(action);
                    if (entries == null) {
                        entries = new ArrayList<>(1);
                        actions.put(action, entries);
                    }
                    entries.add(receiver);
                }
            }
        }
        // Replaces any listener left from before, so repeated resumes keep a single registration.
        startChatListener();
        if (adapter != null && !refreshing) {
            // Runs only when a list was already built and no refresh is in progress; the
            // saved-position branch runs one task at once and another 200 ms later.
            if (firstVisiblePosition >= 0) {
                runIfActive(new ChatTask(this, 4));
                ChatMainHandler.instance.postDelayed(new ChatTask(this, 5), 200);
            } else {
                runIfActive(new ChatTask(this, 6));
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding is null here when inflation failed in onCreateView.
        if (binding == null || !isActive()) return;

        if (!initialized) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            firestore = FirebaseFirestore.getInstance();
            initialized = true;
            loggedIn = currentUser != null;
        }

        try {
            // The application context is preferred, which ties Glide's RequestManager to the app
            // rather than this fragment, so onPause and onResume pause and resume its requests by
            // hand; Glide.with(this) is the fallback.
            Context context = getContext() == null ?
                    (getActivity() == null ? null : getActivity().getApplicationContext()) :
                    getContext().getApplicationContext();

            if (context != null) {
                glideManager = Glide.with(context);
                glideManager.setDefaultRequestOptions(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .format(DecodeFormat.PREFER_RGB_565));
            } else if (getActivity() != null) {
                glideManager = Glide.with(this);
            }
        } catch (Exception e) {
            if (getActivity() != null) {
                try {
                    glideManager = Glide.with(this);
                } catch (Exception ignored) {
                }
            }
        }

        binding.swipeRefresh.setRefreshing(true);

        requireContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.chatList.setLayoutManager(layoutManager);
        // Keeps up to 40 off-screen rows cached and turns off item change animations.
        binding.chatList.setHasFixedSize(true);
        binding.chatList.setItemViewCacheSize(40);
        binding.chatList.setItemAnimator(null);

        binding.swipeRefresh.setOnRefreshListener(new ChatRefreshListener(this, 2));

        if (binding != null) {
            binding.swipeRefresh.setRefreshing(true);
        }

        // The first load is posted through ChatMainHandler rather than run inline.
        ChatMainHandler.instance.schedule(8, new ChatTask(this, 7));
    }
    public final void scheduleRetry() {
        // Linear backoff: calls one, two and three wait 1000, 2000 and 3000 ms; the fourth call
        // sees 4 and shows the error instead.
        if (retryCount.incrementAndGet() <= 3) {
            long delay = retryCount.get() * 1000L;
            ChatMainHandler.instance.postDelayed(new ChatTask(this, 3), delay);
        } else {
            showError("Network connectivity issues");
        }
    }

    public final void stopRefreshAnimation() {
        refreshing = false;
        // Stops the pending timeout so it cannot fire after the refresh has already ended.
        ChatMainHandler.instance.cancel(timeoutTask);
        if (binding != null) {
            binding.swipeRefresh.setRefreshing(false);

            // Fades from a faint tint (alpha 0x10 of 0xFF) to transparent over one second, with
            // each frame handled by ChatAnimationListener.
            ValueAnimator animator = ValueAnimator.ofArgb(
                    Color.parseColor("#107BC863"),
                    Color.parseColor("#00FFFFFF"));
            animator.addUpdateListener(new ChatAnimationListener(this, 0));
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

    public final boolean isActive() {
        // False once the fragment is detached, being removed, or its view is destroyed.
        return isAdded() && !isDetached() && !isRemoving() && !destroyed.get();
    }

    public final void detachListeners() {
        // Shared by onPause and onDestroyView: cancels the timeout, clears refreshing, removes the
        // Firestore listener and cancels every queued task.
        ChatMainHandler.instance.cancel(timeoutTask);
        refreshing = false;
        if (chatListener != null) {
            try {
                chatListener.remove();
                // The field is cleared only if remove succeeds; if remove throws, the old
                // registration stays in the field.
                chatListener = null;
            } catch (Exception e) {
            }
        }
        taskQueue.cancelAll();
    }

    public final void runIfActive(Runnable task) {
        try {
            // Requires a non-null adapter as well as isActive; any exception the task throws is
            // swallowed.
            if (adapter != null && isActive()) {
                task.run();
            }
        } catch (Exception e) {

        }
    }

    public final void startChatListener() {
        // Without a signed-in user or a Firestore instance, no listener is attached and the list
        // gets no data.
        if (currentUser == null || firestore == null) {
            return;
        }
        if(chatListener != null){
            try{
                chatListener.remove();
                chatListener = null;
            } catch (Exception e) {

            }
        }

        // Reset before attaching so the flag is true when the new listener delivers its first
        // snapshot.
        firstSnapshot = true;
        try{
            // Listens on users/{uid}/chats ordered by user_datesent, newest first, capped at five
            // documents.
            chatListener = firestore.collection("users")
                    .document(currentUser.getUid())
                    .collection("chats")
                    .orderBy("user_datesent", Query.Direction.DESCENDING)
                    .limit(5)
                    .addSnapshotListener(new ChatSnapshotListener(this, 0));
        } catch (Exception e) {
            // On failure chatListener stays null, so a later resume tries again.
            return;
        }

    }

    public final void showError(String message) {
        if (destroyed.get()) return;
        if (message == null) return;
        long now = System.currentTimeMillis();
        long MIN_REQUEST_INTERVAL = 350;
        // Throttle example: errors at 1000 and 1200 ms leave the second dropped (200 < 350); one
        // at 1400 ms is shown, since the timestamp only moves when an error is posted.
        if (now - lastErrorTime < MIN_REQUEST_INTERVAL) return;
        lastErrorTime = now;
        ChatMainHandler.instance.post(new ChatErrorTask(6, this, message));
    }

    @Override
    public final void onTrimMemory(int level) {
        // TRIM_MEMORY_COMPLETE is 80 and TRIM_MEMORY_RUNNING_LOW is 10, so at level 80 both blocks
        // call trim(true).
        if(level >= TRIM_MEMORY_COMPLETE){
            if (chatCache != null) {
                chatCache.trim(true);
            }
        }
        if (chatCache != null) {
            // Example: level 5 gives trim(false), while level 15 or higher gives trim(true).
            chatCache.trim(level >= TRIM_MEMORY_RUNNING_LOW);
        }
        // Runs only when a list has been built and the fragment is active.
        runIfActive(new ChatTask(this, 8));
    }
}
