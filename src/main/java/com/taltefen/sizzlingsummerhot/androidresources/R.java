package com.taltefen.sizzlingsummerhot.androidresources;

public final class R
{
    public static final class drawable
    {
        public static final int ic_stat_notify_small=2130837642;
    }
}
