package pl.norvevia.next.mservice;

public final class Manifest {
  public static final class permission {
    /**
     * Callers compare against this exact permission name string.
     */
    public static final String MAPS_RECEIVE = "pl.norvevia.next.mservice.permission.MAPS_RECEIVE";
    /**
     * Signature permission of the app's own broadcasts: only apps signed like this one send or receive them.
     */
    public static final String BROADCAST = "pl.norvevia.next.mservice.permission.BROADCAST";
  }
}
