/*
 * Updates a fragment's view on each frame of a ValueAnimator, with the change picked by type.
 */
package chatlist;

import android.animation.ValueAnimator;

import com.chat.newzealanddating.Chats.ChatsFragment;

public record ChatAnimationListener(ChatsFragment fragment, int type) implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0: // Tints the root with the animated colour.
                // The animator can outlive the view, so a frame that comes after binding is
                // cleared does nothing.
                if (fragment.binding != null) {
                    // The animator must produce Integer colour values, or this cast throws.
                    fragment.binding.root.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
                break;
        }
    }
}
