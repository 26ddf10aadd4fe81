// Stand-in for com.avos.avoscloud.LogInCallback (LeanCloud SDK): the signed-in user, or the error.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {

    public abstract void done(T user, AVException e);
}
