// Stands in for the payment gateways' SDKs (Alipay's PayTask and WeChat Pay's IWXAPI, not served):
// nothing here reaches a gateway and no money moves. Every payment answers unpaid, unless a test
// has called setPaid(true) first; then it answers paid with a trade number of its own.
package billing;

public class PaymentGateway {

    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    private static boolean paid = false;
    private static int trades = 0;

    /** Only a test calls this: from now on payments answer paid (true) or unpaid (false). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Asks the gateway of the given channel (ALIPAY or WECHAT) to take amount for subject.
     * Returns the gateway's trade number when paid, null when unpaid.
     */
    public static synchronized String pay(String channel, String subject, String amount) {
        if (!paid) {
            return null;
        }
        trades++;
        return channel + System.currentTimeMillis() + trades;
    }
}
