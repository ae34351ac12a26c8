package com.valbedor.license.support;

import com.valbedor.crypto.BeforeCalendar;

import java.util.GregorianCalendar;

/**
 * The registers LicenseManager.validate fills and checks. Slot 1 holds the year, slot 2 the month
 * (0 for January) and slot 5 the day of the licence's expiry date. Applied to such registers, a
 * Register holds 1 if today is before that date, otherwise 0; it holds 0 until apply runs.
 */
public class Register {

    /***************************** Register methods *****************************/
    public void set(int index, int value) {
        slots[index] = value;
    }

    public void apply(Register levels) {
        BeforeCalendar now = new BeforeCalendar();
        now.setBeforeFlag(new GregorianCalendar(levels.slots[YEAR], levels.slots[MONTH], levels.slots[DAY]));
        value = now.getBeforeFlag();
    }

    public int value() {
        return value;
    }

    /***************************** Definitions *****************************/
    private static final int YEAR = 1;
    private static final int MONTH = 2;
    private static final int DAY = 5;
    private final int[] slots = new int[6];
    private int value = 0;
}
