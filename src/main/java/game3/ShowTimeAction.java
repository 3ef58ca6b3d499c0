/*
 * Shows the shifted current time and date in a dialog.
 */
package game3;

import java.util.Calendar;
import java.util.Date;

final class ShowTimeAction implements Action {

    ShowTimeAction() {
    }

    @Override
    public final void run() {
        Date d = new Date();
        // Shift the time by 7 hours.
        d.setTime(d.getTime() + 25200000L);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar fields 11, 12 and 13 are hour of day, minute and second, with no zero padding
        // (9:5:3). Month field 2 is zero-based, hence the +1.
        GameCanvas.sendDialog("Bây giờ là: " + c.get(11) + ":" + c.get(12) + ":" + c.get(13)
                + "\nNgày: " + c.get(5) + " tháng " + (c.get(2) + 1) + " năm " + c.get(1) + ".");
    }
}
