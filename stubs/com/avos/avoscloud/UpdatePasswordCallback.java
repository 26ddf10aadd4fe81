// Stand-in for com.avos.avoscloud.UpdatePasswordCallback (LeanCloud SDK): called on the main thread with null or the error.
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback extends AVCallback {

    public abstract void done(AVException e);

    @Override
    void internalDone(AVException e) {
        done(e);
    }
}
