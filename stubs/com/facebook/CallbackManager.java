// Stand-in for the Facebook SDK's callback registry: a service screen's result goes to the callback
// registered for its request code: cancel, success if the reader accepts it, else an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Reads a screen's OK result; null when it carries no answer. */
    public interface Reader<T> { T read(Intent data); }

    private interface Handler { void handle(int resultCode, Intent data); }

    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();

    public <T> void register(int requestCode, Reader<T> reader, FacebookCallback<T> callback) {
        handlers.put(requestCode, (resultCode, data) -> {
            T result = resultCode == Activity.RESULT_OK && data != null ? reader.read(data) : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (result == null) {
                callback.onError(new FacebookException("The screen gave no answer"));
            } else {
                callback.onSuccess(result);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler != null) {
            handler.handle(resultCode, data);
        }
        return handler != null;
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
