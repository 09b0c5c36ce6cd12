package com.renlerex.sae.util;

/**
 Class RMath
 Helper math functions: rounding to a number of digits and greatest common divisor.
 */
public class RMath
{
    /**
     * Rounds ( s = round(a, n) ) a real number a up to the number of stated digits n.
     */
    public static double round(double a, int numberOfDigits)
    {
        // round(3.14159, 2) gives 314.159, then 314, then 3.14. Negative digit counts round to
        // tens and above: round(1234, -2) gives 1200.
        double iMultiplier = Math.pow(10, (double) numberOfDigits);
        double dNumber = a * iMultiplier;
        dNumber = Math.round(dNumber);
        dNumber /= iMultiplier;
        return dNumber;
    }

    /**
     * Recursive G.C.D. via Euclid algorithm.
     */
    public static int Euclid(int a, int b)
    {
        // Euclid(12, 18) → Euclid(18, 12) → Euclid(12, 6) → Euclid(6, 0) = 6. With negative inputs
        // the sign follows Java's %.
        if (b == 0)
        {
            return a;
        }
        return Euclid(b, a % b);
    }

    /**
     * Gives the GCD of an array of integers.
     */
    public static int GCD_arr(int[] arr)
    {
        int res;
        // An empty array gives 1 and prints a message. A single element is returned as is.
        if (arr.length == 0)
        {
            res = 1;
            System.out.println("RMath.GCD_arr: empty input array!");
        }
        else
        {
            res = arr[0];
        }
        for (int i = 1; i < arr.length; i++)
        {
            res = Euclid(arr[i], res);
        }

        return res;
    }
}
