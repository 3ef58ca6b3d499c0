/*
 * Sends an SMS with the stored title to the stored number, passing one action for success and one
 * for failure.
 */
package game0;

final class SendSmsAction implements Action {
    private final String title;
    private final String phoneNumber;

    SendSmsAction(final String title, final String phoneNumber) {
        this.title = title;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void run() {
        TerrainMidlet.sendSms(this.title, "sms://" + this.phoneNumber,
                new SmsSentAction(), new SmsFailedAction());
    }
}
