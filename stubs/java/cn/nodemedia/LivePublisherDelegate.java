// Stand-in for NodeMedia's cn.nodemedia.LivePublisherDelegate: publisher events.
package cn.nodemedia;

public interface LivePublisherDelegate {
    void onEventCallback(int event, String msg);
}
