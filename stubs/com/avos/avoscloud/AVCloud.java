// Stand-in for com.avos.avoscloud.AVCloud (LeanCloud SDK): calls a cloud function of the in-process service.
// The functions are defined by name (BenCloud defines the app's); an unknown name answers an AVException,
// as the service does. Params reach the function in the service's form (see CloudStore); its answer is
// delivered with pointers replaced by whole records, maps as HashMap and lists as ArrayList.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVCloud {

    /** A cloud function: its answer (records, maps, lists, numbers, strings, booleans or null), or an AVException. */
    public interface CloudFunction {
        Object call(Map<String, Object> params) throws AVException;
    }

    private static final Map<String, CloudFunction> FUNCTIONS = new HashMap<String, CloudFunction>();

    public static void define(String name, CloudFunction function) {
        FUNCTIONS.put(name, function);
    }

    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params,
            final FunctionCallback<T> callback) {
        Object result = null;
        AVException error = null;
        CloudFunction function = FUNCTIONS.get(name);
        try {
            if (function == null) {
                throw new AVException(1, "Cloud function not found: " + name);
            }
            Object args = params == null ? new HashMap<String, Object>() : CloudStore.encode(params, false);
            // The function runs on the calling thread here, while the SDK sends a network request
            // in the background.
            result = CloudStore.wire(CloudStore.encode(function.call((Map<String, Object>) args), false));
        } catch (AVException e) {
            error = e;
        }
        final Object answer = result;
        final AVException failure = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done((T) answer, failure);
            }
        });
    }
}
