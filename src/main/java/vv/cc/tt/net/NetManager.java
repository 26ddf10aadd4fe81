/*
 * Runs requests built by NetOperator subclasses over one shared Apache HttpClient. Instance lazily
 * creates the manager, a five-thread pool and the client. schedule queues a NetRunnable whose
 * worker calls process, which hands the client to the operator. Release shuts the pool and the
 * client's connections down, and after that the old instance ignores further work while the next
 * Instance call builds fresh ones.
 */
package vv.cc.tt.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import vv.cc.tt.trace.Trace;

public class NetManager {

    private static NetManager mInstance = null;
    /**
     * Static, so it outlives a released instance; process recreates it if it is null.
     */
    private static HttpClient mHttpClient = null;
    private ExecutorService mExecutorService = null;
    /**
     * Set by uninit; process returns early once it is true, so runnables still holding a released
     * manager do nothing.
     */
    private boolean mbTerminated = false;
    private static final long max_timecost = 60 * 1000;

    protected NetManager() {
        Trace.i("NetManager constructor!");
    }

    public static NetManager Instance() {
        if (mInstance == null) {
            mInstance = new NetManager();
            mInstance.init();
            mHttpClient = createHttpClient();
        }
        return mInstance;
    }

    /**
     * mHttpClient is not cleared here, but the next Instance call replaces it with a new client.
     */
    public static void Release() {
        if (mInstance != null) {
            mInstance.uninit();
            mInstance = null;
        }
        closeHttpClient(mHttpClient);
    }

    private int init() {
        // At most five requests run at once; further submissions wait in the pool's queue.
        mExecutorService = Executors.newFixedThreadPool(5);
        return 0;
    }

    private int uninit() {
        if (mExecutorService != null) {
            // Interrupts running requests and discards queued runnables without running them.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
        mbTerminated = true;
        System.gc();
        return 0;
    }

    /**
     * Elapsed milliseconds since start, with values below zero or above 60000 replaced by 500;
     * 75000 elapsed gives 500.
     */
    private long gettimeCost(long start) {
        long res = System.currentTimeMillis() - start;
        if (res < 0 || res > max_timecost) {
            res = 500;
        }
        return res;
    }

    public void process(NetOperator operator) {
        Trace.i("processNormal() <-----");
        if (mbTerminated) {
            Trace.e("receive http respons after manager terminated!");
            return;
        }
        if (mHttpClient == null) {
            mHttpClient = createHttpClient();
            if (mHttpClient == null) {
                Trace.e("NetManager [schedule] can not get the mHttpClient");
                return;
            }
        }
        operator.proccess(mHttpClient);
        Trace.i("processNormal() ----->");
    }

    /**
     * Work is silently dropped when the pool is absent, as after uninit.
     */
    public void schedule(NetRunnable runnable) {
        if (mExecutorService != null) {
            mExecutorService.submit(runnable);
        }
    }

    private static HttpClient createHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // As passed here, the read timeout is 20000 ms and the connect timeout 10000 ms.
        HttpConnectionParams.setSoTimeout(httpParameters, NETConst.HTTP_PARA.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(httpParameters, NETConst.HTTP_PARA.SOCKET_BUFFER_SIZE);
        HttpConnectionParams.setConnectionTimeout(httpParameters, NETConst.HTTP_PARA.SOCKET_TIMEOUT);


        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), NETConst.HTTP_PARA.SCHEME_PORT));

        // The thread-safe manager lets the five pool threads share this one client.
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

        return new DefaultHttpClient(manager, httpParameters);
    }

    private static void closeHttpClient(HttpClient hc) {
        if (null != hc && null != hc.getConnectionManager()) {
            hc.getConnectionManager().shutdown();
        }
    }
}
