/*
 * A GregorianCalendar that stores, as 1 or 0, whether its time is before the given object by
 * Calendar.before; the flag reads 0 until setBeforeFlag runs.
 */
package com.valbedor.crypto;

import java.util.GregorianCalendar;

public class BeforeCalendar extends GregorianCalendar
{

    public void setBeforeFlag(Object object)
    {
        if(before(object))
            beforeFlag = 1;
        else
            beforeFlag = 0;
    }

    public int getBeforeFlag()
    {
        return beforeFlag;
    }

    private int beforeFlag = 0;
}
