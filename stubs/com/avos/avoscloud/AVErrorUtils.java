// Stand-in for com.avos.avoscloud.AVErrorUtils (LeanCloud SDK): turns a failed request into an AVException.
package com.avos.avoscloud;

public class AVErrorUtils {

    public static AVException createException(Throwable error, String content) {
        if (error instanceof AVException) {
            return (AVException) error;
        }
        return new AVException(999, content != null ? content : String.valueOf(error));
    }
}
