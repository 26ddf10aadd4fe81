// Stand-in for com.avos.avoscloud.GenericObjectCallback (LeanCloud SDK): the answer of a REST request,
// its JSON body on success.
package com.avos.avoscloud;

public abstract class GenericObjectCallback {

    public void onSuccess(String content, AVException e) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
