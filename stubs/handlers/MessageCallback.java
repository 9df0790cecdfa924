// Stand-in for an image-loading library internal (never run by this program).
package handlers;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {
    public MessageCallback(int kind, Object target) {
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
