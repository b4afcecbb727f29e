// Stand-in for the MobTech SMS SDK class cn.smssdk.EventHandler: what SMSSDK tells the app after
// each event (event, result, data).
package cn.smssdk;

public class EventHandler {
    public void beforeEvent(int event, Object data) {
    }

    public void afterEvent(int event, int result, Object data) {
    }

    public void onRegister() {
    }

    public void onUnregister() {
    }
}
