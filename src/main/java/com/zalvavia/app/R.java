package com.zalvavia.app;

public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_launcher_logo = 0x7f090000;

    private mipmap() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f0b0000;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f0d0000;

    private xml() {}
  }

  public static final class string {
    public static int action_retry = 0x7f0a0000;
    public static int app_name = 0x7f0a0002;
    public static int chooser_image = 0x7f0a000a;
    public static int download_failed = 0x7f0a000b;
    public static int download_title = 0x7f0a000c;
    public static int error_generic = 0x7f0a000d;
    public static int error_no_internet = 0x7f0a000e;
    public static int error_waking = 0x7f0a000f;
    public static int no_app_for_link = 0x7f0a0010;
    public static int notif_permission_denied = 0x7f0a0011;
    public static int press_back_again = 0x7f0a0012;
    public static int status_loading = 0x7f0a0014;
    public static int update_downloading = 0x7f0a0015;
    public static int update_failed = 0x7f0a0016;
    public static int update_later = 0x7f0a0017;
    public static int update_latest = 0x7f0a0018;
    public static int update_message = 0x7f0a0019;
    public static int update_now = 0x7f0a001a;
    public static int update_permission = 0x7f0a001b;
    public static int update_title = 0x7f0a001c;

    private string() {}
  }
}
