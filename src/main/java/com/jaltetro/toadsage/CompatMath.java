package com.jaltetro.toadsage;

public final class CompatMath
{
    private CompatMath() {}

    /** Non-negative remainder of value divided by modulus. */
    public static int floorMod(long value, int modulus)
    {
        int m = (int)(value % modulus);
        if(m < 0) m += modulus;
        return m;
    }
}
