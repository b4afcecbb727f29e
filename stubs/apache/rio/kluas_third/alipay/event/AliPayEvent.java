// Stand-in for the kluas_third Alipay wrapper event apache.rio.kluas_third.alipay.event.AliPayEvent:
// the result map of an Alipay payment, posted on EventBus.
package apache.rio.kluas_third.alipay.event;

import java.util.Map;

public class AliPayEvent {
    private final Map<String, String> result;

    public AliPayEvent(Map<String, String> result) {
        this.result = result;
    }

    public Map<String, String> getResult() {
        return result;
    }
}
