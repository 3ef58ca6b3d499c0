package game0;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class ShowTimeAction implements Action {
	@Override
	public final void run() {
		Date now=new Date();
		// shift by 7 hours (UTC+7)
		now.setTime(now.getTime()+25200000L);
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTime(now);
		// Fields 11, 12, 13, 5, 2, 1 are hour, minute, second, day, month, year. Month is 0-based,
		// hence +1. Values are not zero-padded, for example 9:5:3.
		GameCanvas.sendDialog("B\u00E2y gi\u1EDD l\u00E0: "+cal.get(11)+":"+cal.get(12)+":"+cal.get(13)+"\nNg\u00E0y: "+cal.get(5)+" th\u00E1ng "+(cal.get(2)+1)+" n\u0103m "+cal.get(1)+".");
	}
}
