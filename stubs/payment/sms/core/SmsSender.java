/*
 * Stand-in for the SMS billing SDK (payment.sms.core): the type of DialogPage.smsSender, with the calls
 * the game makes. SmsClient is the only sender the game creates.
 */
package payment.sms.core;

import javax.microedition.midlet.MIDlet;

public abstract class SmsSender {
    public abstract void init(MIDlet midlet);

    public abstract void requestPayment(int price, String feeCode, String pointCode);

    public abstract void requestMidletPayment(MIDlet midlet, int a, int gameId, int b, int c, int score, int d, String model);
}
