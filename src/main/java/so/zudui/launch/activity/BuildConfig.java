package so.zudui.launch.activity;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
