package galdetec.crm.wetobao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
