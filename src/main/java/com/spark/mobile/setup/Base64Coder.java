package com.spark.mobile.setup;

import android.util.Base64;

/**
 * Decodes the Base64 icon data of promotions and exit ads through the platform's {@link Base64}.
 */
public class Base64Coder
{
    /**
     * flags are android.util.Base64 flags such as DEFAULT. Malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String str, int flags)
    {
        return Base64.decode(str, flags);
    }
}
