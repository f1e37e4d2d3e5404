package androidx.recyclerview;

public final class R  {
  private R() {}
  public static final class attr  {
    private attr() {}
    public static int fastScrollEnabled=0x7F0301D3;
    public static int fastScrollHorizontalThumbDrawable=0x7F0301D4;
    public static int fastScrollHorizontalTrackDrawable=0x7F0301D5;
    public static int fastScrollVerticalThumbDrawable=0x7F0301D6;
    public static int fastScrollVerticalTrackDrawable=0x7F0301D7;
    public static int layoutManager=0x7F030279;
    public static int recyclerViewStyle=0x7F0303A2;
    public static int reverseLayout=0x7F0303A8;
    public static int spanCount=0x7F0303E1;
    public static int stackFromEnd=0x7F0303EC;
  }
  public static final class dimen  {
    private dimen() {}
    public static int fastscroll_default_thickness=0x7F060091;
    public static int fastscroll_margin=0x7F060092;
    public static int fastscroll_minimum_range=0x7F060093;
    public static int item_touch_helper_max_drag_scroll_per_frame=0x7F06009B;
    public static int item_touch_helper_swipe_escape_max_velocity=0x7F06009C;
    public static int item_touch_helper_swipe_escape_velocity=0x7F06009D;
  }
  public static final class id  {
    private id() {}
    public static int item_touch_helper_previous_elevation=0x7F090106;
  }
  public static final class styleable  {
    private styleable() {}
    public static int[] RecyclerView = {
      0x010100C4, 0x010100EB, 0x010100F1, 0x7F0301D3,
      0x7F0301D4, 0x7F0301D5, 0x7F0301D6, 0x7F0301D7, 0x7F030279,
      0x7F0303A8, 0x7F0303E1, 0x7F0303EC
    };
    public static int RecyclerView_android_clipToPadding=1;
    public static int RecyclerView_android_descendantFocusability=2;
    public static int RecyclerView_android_orientation=0;
    public static int RecyclerView_fastScrollEnabled=3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable=4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable=5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable=6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable=7;
    public static int RecyclerView_layoutManager=8;
    public static int RecyclerView_reverseLayout=9;
    public static int RecyclerView_spanCount=10;
    public static int RecyclerView_stackFromEnd=11;
  }
}
