// Part of the NodeMedia stand-in: reaches an RTMP server over TCP; no media is sent or decoded.
package cn.nodemedia;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

class RtmpProbe {
    /** True when a TCP connection to the url's host and port (1935 by default) opens within 3 s. */
    static boolean reach(String url) {
        try {
            URI uri = new URI(url);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                return true;
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
