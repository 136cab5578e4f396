/*
 * Holds reusable scratch objects: five pools of up to four items each, a byte stream and a queue
 * of byte arrays.
 */
package chatlist;

import androidx.core.util.Pools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

public class ChatDataCache {
    public final Pools.SimplePool streamPool = new Pools.SimplePool(4), listPool = new Pools.SimplePool(4),
            setPool = new Pools.SimplePool(4), mapPool = new Pools.SimplePool(4), secondaryMapPool = new Pools.SimplePool(4);
    public final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    public final ArrayDeque<byte[]> bufferQueue = new ArrayDeque<>();
    /**
     * Made once, so ChatCache posts the same Runnable each time and a handler can remove it by
     * identity.
     */
    public final Runnable cleanupTask = this::release;

    /**
     * Empties the stream and the queue; the pools are left as they are.
     */
    public final void release() {
        stream.reset();
        bufferQueue.clear();
    }
}
