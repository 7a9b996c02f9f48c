/*
 * Stand-in for the SMS billing SDK (payment.sms.core) that the game was built against and that cannot be
 * had. It sends no message: every request is answered at once as not paid, through the listener's
 * handleAction(-1), so that the game shows its "send failed" page.
 */
package payment.sms.core;

import javax.microedition.midlet.MIDlet;

import unnamed.DialogPage;

public class SmsClient extends SmsSender {
    private final DialogPage listener;

    public SmsClient(DialogPage listener) {
        this.listener = listener;
    }

    public void init(MIDlet midlet) {
    }

    public void requestPayment(int price, String feeCode, String pointCode) {
        listener.handleAction(-1);
    }

    public void requestMidletPayment(MIDlet midlet, int a, int gameId, int b, int c, int score, int d, String model) {
        listener.handleAction(-1);
    }
}
