// Stand-in for com.avos.avoscloud.AVCallback (LeanCloud SDK): the common base of the callbacks that answer
// with an error only, so that AVOSCloud.deliver can hand them their answer on the main thread.
package com.avos.avoscloud;

abstract class AVCallback {

    abstract void internalDone(AVException e);
}
