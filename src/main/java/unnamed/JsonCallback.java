package unnamed;

import java.io.IOException;

/**
 * Base of every HTTP callback; all methods run on the main thread. A subclass overrides either
 * onResponse or onSuccess: onResponse hands the body to onSuccess unless overridden.
 */
public abstract class JsonCallback {
    /**
     * The type argument is neither stored nor used here.
     */
    public JsonCallback(int type) {
    }

    public abstract void onFailure(Call call, IOException e);

    /**
     * An override that skips super never reaches onSuccess.
     */
    public void onResponse(String body) {
        onSuccess(body);
    }

    public void onSuccess(String body) {
    }
}
