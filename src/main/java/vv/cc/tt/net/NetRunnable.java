/*
 * Adapts one operator to the manager's thread pool: run passes the operator to NetManager.process
 * and does nothing if either reference is null.
 */
package vv.cc.tt.net;

public class NetRunnable implements Runnable {

    private NetOperator mOperator = null;
    private NetManager mManager = null;

    public NetRunnable(NetManager manager, NetOperator operator) {
        mManager = manager;
        mOperator = operator;
    }

    @Override
    public void run() {
        if (mManager != null && mOperator != null) {
            mManager.process(mOperator);
        }
    }
}
