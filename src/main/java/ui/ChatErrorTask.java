/*
 * Runs a UI step that carries a message; type 6 shows it as a short toast and stops the refresh
 * spinner.
 */
package ui;

import android.widget.Toast;

import com.chat.newzealanddating.Chats.ChatsFragment;

public record ChatErrorTask(int type, ChatsFragment fragment, String message) implements Runnable {
    @Override
    public void run() {
        switch (type) {
            case 6: // Shows the error and stops the spinner.
                // With no context, nothing is shown and the spinner is left as it is.
                if (fragment.getContext() == null) return;
                Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
                fragment.stopRefreshAnimation();
                break;
        }
    }
}
