/*
 * Holds team settings received in a packet and uses them to rescale a five-entry stat array. recv
 * fills on, pace and clan, and save stores three bonus arrays for the next fix. fix recovers a
 * base value from stats[1], rebuilds stats[0] and stats[1] from the bonuses, and scales each entry
 * by its clan percentage.
 */
package tuat;

import java.io.DataInputStream;

public final class StatB2
{
    private StatB2()
    {
    }

    public static boolean on;

    public static int pace = 100;

    public static final int[] clan = new int[5];

    // 팀 패킷 수신

    public static boolean recv(byte type, DataInputStream in)
    {
        // Any packet of this type returns true even when reading fails; a failed read turns the
        // feature off but keeps fields already read.
        if (type != -60 || in == null) return false;
        try
        {
            on = in.readByte() == 1;
            pace = in.readUnsignedByte();
            for (int i = 0; i < 5; i++) clan[i] = in.readByte();
        }
        catch (Exception e)
        {
            on = false;
        }
        return true;
    }

    // 장비/잔여 스탯 보정

    private static long[] equipBonus;
    private static long[] percentBonus;
    private static long[] pointBonus;

    public static void save(long[] equip, long[] pct, long[] pt)
    {
        equipBonus = equip;
        percentBonus = pct;
        pointBonus = pt;
    }

    public static void fix(long[] stats)
    {
        long[] equip = equipBonus;
        long[] pct = percentBonus;
        long[] pt = pointBonus;
        // With the stored equip array cleared, a single save feeds at most one fix.
        equipBonus = null;
        if (!on || stats == null || equip == null || pct == null || pt == null) return;
        if (stats.length < 5 || equip.length < 5 || pct.length < 5 || pt.length < 5) return;

        long hp = pt[0] + equip[0];
        long tp = pt[1] + equip[1];
        long divisor = tp / 3 + 100 + pct[1];
        // Inverts stats[1] = divisor*sp/100 with a ceiling and only proceeds on an exact round
        // trip. With tp 30 and pct[1] 0, divisor is 110; stats[1] 220 gives sp 200, and 110*200/100
        // is 220.
        long sp = divisor > 0 ? (stats[1] * 100 + divisor - 1) / divisor : 0;
        if (divisor <= 0 || divisor * sp / 100 != stats[1]) return;

        // With hp 50 and pct[0] 20 this gives (500+1000)*120/100 = 1800, and clan[0] 10 makes
        // stats[0] 1980.
        long newHp = (hp * 10 + 1000) * (pct[0] + 100) / 100;
        stats[0] = newHp * (clan[0] + 100) / 100;
        // Each division truncates as it goes, so the order of the factors changes the result.
        stats[1] = sp * (tp + 100 + pct[1]) / 100 * pace / 100 * (clan[1] + 100) / 100;
        for (int i = 2; i < 5; i++) stats[i] = stats[i] * (clan[i] + 100) / 100;
    }
}
