// Stand-in for com.avos.avoscloud.AVException (LeanCloud SDK): the error a LeanCloud call answers with.
// Its message says what went wrong; the service's error number is not kept, as nothing reads it.
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(int code, String message) {
        super(message);
    }
}
