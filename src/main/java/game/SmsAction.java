package game;

final class SmsAction implements Action {
    SmsAction(String title, String number) {
        super();
        this.title = title;
        this.number = number;
    }

    @Override
    public final void run() {
        TerrainMidlet.sendSms(title ,"sms://" + number, new SmsSuccessAction(), new SmsFailureAction());
    }

    private final String title;
    private final String number;
}
