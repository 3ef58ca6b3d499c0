package game4;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class ShowTimeAction implements Callback {

    @Override
    public final void run() {
        execute();
    }

    public final void execute() {
        // Lấy thời gian hiện tại và cộng thêm 7 giờ
        Date currentTime = new Date();
        // 7 * 3600000 = 25,200,000 ms. The instant itself is shifted, and Calendar then reads the
        // fields in GMT, so they show UTC+7.
        currentTime.setTime(currentTime.getTime() + (long) (7 * 3600000));

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(currentTime);

        String message = "Bây giờ là: " + cal.get(Calendar.HOUR_OF_DAY) + ":" +
                cal.get(Calendar.MINUTE) + ":" +
                cal.get(Calendar.SECOND) + "\n" +
                "Ngày: " + cal.get(Calendar.DAY_OF_MONTH) + " tháng " +
                (cal.get(Calendar.MONTH) + 1) + " năm " +
                cal.get(Calendar.YEAR) + ".";

        GameCanvas.sendDialog(message);
    }
}
