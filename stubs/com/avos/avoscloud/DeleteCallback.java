// Stand-in for com.avos.avoscloud.DeleteCallback (LeanCloud SDK): called on the main thread with null or the error.
package com.avos.avoscloud;

public abstract class DeleteCallback extends AVCallback {

    public abstract void done(AVException e);

    @Override
    void internalDone(AVException e) {
        done(e);
    }
}
