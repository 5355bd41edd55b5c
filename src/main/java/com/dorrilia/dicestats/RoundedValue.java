/*
 * Rounds a double to at most four decimals, drops decimal places that make no difference, and
 * returns the result as an Integer when it is whole.
 */
package com.dorrilia.dicestats;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundedValue {
    private double mValue;

    /**
     * Walks from four places down, keeping the coarser rounding while it equals the finer one and
     * stopping where dropping a digit changes the value; e.g. 2.50004 becomes 2.5 and 1.23456
     * becomes 1.2346.
     */
    public RoundedValue ( double value) {
        for (int precision =4; precision > 0; --precision) {
            double dvalue = round(value,precision);
            double dvalue2 = round(value,precision-1);
            if (Math.abs(dvalue-dvalue2)>0.00000001) {
                mValue = dvalue;
                break;
            }
            else {
                mValue = dvalue2;
            }
        }
    }

    /**
     * Whole values come back as Integer, so 3.0 yields 3.
     */
    public Number evaluate() {
        Number output;
        double value2 = round(mValue, 0);
        if (Math.abs(mValue - value2) < 0.00000001)
            output = (int) mValue;
        else
            output = mValue;
        return output;

    }

    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
