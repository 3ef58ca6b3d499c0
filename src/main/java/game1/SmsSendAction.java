package game1;

final class SmsSendAction implements Action { private final String name;
	private final String url;

	SmsSendAction(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public final void run() {
		TerrainMidlet.sendSms(name, "sms://" + url, new SmsSentCallback(), new SmsFailCallback());
	}
}
