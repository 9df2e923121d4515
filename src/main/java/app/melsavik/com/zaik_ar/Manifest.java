package app.melsavik.com.zaik_ar;

public final class Manifest {
  public static final class permission {
    /**
     * Allows the application to receive cloud-to-device messages
     */
    public static final String C2D_MESSAGE="app.melsavik.com.zaik_ar.permission.C2D_MESSAGE";

    /**
     * Allows an application to use flash light
     */
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
