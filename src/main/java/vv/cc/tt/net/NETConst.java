/*
 * Holds the HTTP layer's shared constants: client timeouts and buffer size read by NetManager,
 * internal error codes handed to NetOperator subclasses, marker interfaces whose implementation
 * picks the request method, and host kinds.
 */
package vv.cc.tt.net;

public class NETConst {

    public static class HTTP_PARA {

        public static final int CONNECTION_TIMEOUT = 20000;
        public static final int SCHEME_PORT = 80;
        public static final int SOCKET_BUFFER_SIZE = 16384;
        public static final int SOCKET_TIMEOUT = 10 * 1000;
    }

    public static class HTTP_ERROR {

        public static final int FATAL_ERROR = 504;
        public static final int GATEWAY_TIMEOUT = 501;
        public static final int NETWORK_ERROR = 502;
        public static final int NETWORK_EXCEPTION = 503;
        public static final int PARSE_ERROR = 1001;
    }

    public interface INet_Get {
    }

    public interface INet_Post {
    }

    public interface INet_Put {
    }
    
    public interface INet_Put_Body {
    }


    public interface INet_Delete {
    }

    /**
     * NetAddrManager maps INNER_IP and EXTERN_IP to their own hosts, and RC or anything else to
     * the RC host.
     */
    public enum HOSTTYPE {

        INNER_IP,
        EXTERN_IP,
        RC,
    }

}
