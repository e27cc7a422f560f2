// Stand-in for NodeMedia's cn.nodemedia.LivePlayerDelegate: player events.
package cn.nodemedia;

public interface LivePlayerDelegate {
    void onEventCallback(int event, String msg);
}
