/*
 * Shows a dialog with the current time and date in UTC+7 using Vietnamese labels. Fields are not
 * zero-padded, so 9:05:03 appears as 9:5:3.
 */
package game2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class ShowTimeAction implements Action {
    @Override
    public final void run() {
        Date gmtPlus7 = new Date();
        // Adds 7 hours (25,200,000 ms). Calendar reads the fields in GMT, so they show UTC+7.
        gmtPlus7.setTime(gmtPlus7.getTime() + 25200000L);
        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        rightNow.setTime(gmtPlus7);
        // Calendar months start at zero, hence the +1.
        String timeStr = "Bây giờ là: " + rightNow.get(Calendar.HOUR_OF_DAY) + ":" + rightNow.get(Calendar.MINUTE)
                + ":" + rightNow.get(Calendar.SECOND) + "\nNgày: " + rightNow.get(Calendar.DATE) + " tháng "
                + (rightNow.get(Calendar.MONTH) + 1) + " năm " + rightNow.get(Calendar.YEAR) + ".";
        GameCanvas.sendDialog(timeStr);
    }

}
