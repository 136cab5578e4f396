/*
 * Binds chat documents to list rows. rows is the list shown, getItemCount follows its size, and
 * each bind fills the nickname, message and thumbnail from the document at that position. rows is
 * set from outside, and notifyDataSetChanged must follow, as ChatCallback does.
 */
package chatlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.newzealanddating.Chats.ChatsFragment;
import com.chat.newzealanddating.R;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

// One row (res/layout/chat_item.xml) a chat.
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<DocumentSnapshot> rows = new ArrayList<>();
    private final ChatsFragment fragment;

    public ChatAdapter(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass is enough, since ViewHolder has no abstract methods and the
        // views are looked up on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is valid only while rows matches what the adapter last reported; replacing rows
        // without notifying can throw IndexOutOfBoundsException here.
        DocumentSnapshot chat = rows.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.nickname)).setText(chat.getString("user_nickname"));
        ((TextView) row.findViewById(R.id.message)).setText(chat.getString("user_message"));
        // With no Glide manager the thumbnail is left untouched, so a recycled row keeps whatever
        // image it showed before.
        if (fragment.glideManager != null) {
            fragment.glideManager.load(chat.getString("user_thumbnail")).apply(ChatsFragment.IMAGE_OPTIONS)
                    .into((ImageView) row.findViewById(R.id.thumbnail));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
