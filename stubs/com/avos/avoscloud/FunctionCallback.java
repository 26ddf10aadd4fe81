// Stand-in for com.avos.avoscloud.FunctionCallback (LeanCloud SDK): the answer of a cloud function.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {

    public abstract void done(T result, AVException e);
}
