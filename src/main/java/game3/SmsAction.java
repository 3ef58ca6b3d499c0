package game3;

final class SmsAction implements Action {
	private final String name;
	private final String phone;

	SmsAction(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	@Override
	public final void run() {
		TerrainMidlet.sendSms(this.name, "sms://" + this.phone, new SmsSentAction(),
				new SmsFailedAction());
	}
}
