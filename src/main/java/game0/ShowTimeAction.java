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
		// Month is 0-based, hence +1. Values are not zero-padded, for example 9:5:3.
		GameCanvas.sendDialog("B\u00E2y gi\u1EDD l\u00E0: "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND)+"\nNg\u00E0y: "+cal.get(Calendar.DAY_OF_MONTH)+" th\u00E1ng "+(cal.get(Calendar.MONTH)+1)+" n\u0103m "+cal.get(Calendar.YEAR)+".");
	}
}
