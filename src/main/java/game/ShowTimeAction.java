/*
 * Shows the shifted current time and date in a dialog.
 */
package game;

import java.util.Calendar;
import java.util.Date;

final class ShowTimeAction implements Action {
   @Override
   public final void run() {
      Date date = new Date();
      // shift the time by seven hours
      date.setTime(date.getTime() + 25200000L);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // The fields read are hour of day, minute, second, day of month, month and year. Months
      // start at 0, hence the +1, and values are not zero-padded, so 9:05 shows as 9:5.
      GameCanvas.sendDialog("Bây giờ là: " + calendar.get(11) + ":" + calendar.get(12) + ":" + calendar.get(13) + "\nNgày: " + calendar.get(5) + " tháng " + (calendar.get(2) + 1) + " năm " + calendar.get(1) + ".");
   }
}
