package com.draravex.ciyuanlj.utils.baseutil;

import java.util.Random;

public class RandomUntil {

    /** A random int in [min, max). */
    public static int getNum(int min, int max) {
        return new Random().nextInt(max - min) + min;
    }
}
