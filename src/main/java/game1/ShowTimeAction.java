/*
 * Shows a dialog with the current time and date, shifted seven hours ahead and read through a
 * Calendar.
 */
package game1;

import java.util.Calendar;
import java.util.Date;

final class ShowTimeAction implements Action {
    @Override
    public final void run() {
        Date lDate = new Date();
        // shift to UTC+7
        lDate.setTime(lDate.getTime() + 25200000L);
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTime(lDate);
        // Calendar fields 11, 12 and 13 are hour of day, minute and second, 5 is day of month and
        // 1 is year. Field 2 is the zero-based month, hence the + 1.
        GameCanvas.sendDialog("Bây giờ là: " + lCalendar.get(11) + ":" + lCalendar.get(12) + ":" + lCalendar.get(13) + "\nNgày: " + lCalendar.get(5) + " tháng " + (lCalendar.get(2) + 1) + " năm " + lCalendar.get(1) + ".");
    }
}
