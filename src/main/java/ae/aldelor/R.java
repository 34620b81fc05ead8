package ae.aldelor;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2130968583;
    public static int ic_launcher_foreground = 2130968584;
    public static int ic_tile = 2130968585;

    private drawable() {}
  }

  public static final class font {
    public static int montserrat_arabic_400 = 2131034112;
    public static int montserrat_arabic_500 = 2131034113;
    public static int montserrat_arabic_600 = 2131034114;
    public static int montserrat_arabic_700 = 2131034115;
    public static int montserrat_arabic_800 = 2131034116;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131296256;

    private mipmap() {}
  }

  public static final class string {
    public static int add_up = 2131361792;
    public static int tile = 2131361875;

    private string() {}
  }

  public static final class style {
    public static int Theme_AldeLor = 2131427336;
    public static int Theme_Teller_Sheet = 2131427337;

    private style() {}
  }

  public static final class xml {
    public static int shared_files = 2131558400;

    private xml() {}
  }
}
