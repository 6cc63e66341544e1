package universal.tools.notifications;

public final class R
{

    public static final class raw
    {
        public static final int dailygoal=2131034113;
        public static final int rewards=2131034116;
    }

    public static final class drawable
    {
        public static final int dailygoal=2130837636;
        public static final int dailygoal_android5plus=2130837637;
        public static final int dailygoal_large=2130837638;
        public static final int rewards=2130837664;
        public static final int rewards_android5plus=2130837665;
        public static final int rewards_large=2130837666;
    }
}
