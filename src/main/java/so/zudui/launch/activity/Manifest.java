/*
 * Constant for the Baidu location service permission name, nested under permission.
 */
package so.zudui.launch.activity;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
