package rocket.service.superv;

/**
 * Resource IDs for mipmap drawables, packed as 0xPPTTEEEE: package 0x7f, type 0x0f, then the entry
 * index. Entries are numbered in name order, so ic_launcher = 0x7f0f0016 is entry 22.
 */
public final class R$mipmap {
  /**
   * Each field is a compile-time constant that javac copies into every caller. Code compiled
   * against an older value keeps that value until it is rebuilt.
   */
  public static final int asnp_icon_arrow_fold = 0x7f0f0000;

  public static final int asnp_icon_arrow_unfold = 0x7f0f0001;

  public static final int asnp_icon_close = 0x7f0f0002;

  public static final int asnp_icon_download = 0x7f0f0003;

  public static final int asnp_interaction_icon_euler_angle = 0x7f0f0004;

  public static final int asnp_interaction_icon_shake = 0x7f0f0005;

  public static final int beizi_ad_close = 0x7f0f0006;

  public static final int beizi_bg_reward_video_interaction = 0x7f0f0007;

  public static final int beizi_icon_arrow_fold = 0x7f0f0008;

  public static final int beizi_icon_arrow_unfold = 0x7f0f0009;

  public static final int beizi_icon_close = 0x7f0f000a;

  public static final int beizi_icon_download = 0x7f0f000b;

  public static final int beizi_icon_reward_bg = 0x7f0f000c;

  public static final int beizi_icon_reward_gift = 0x7f0f000d;

  public static final int beizi_icon_video_replay = 0x7f0f000e;

  public static final int beizi_interaction_icon_arrow_down = 0x7f0f000f;

  public static final int beizi_interaction_icon_arrow_left = 0x7f0f0010;

  public static final int beizi_interaction_icon_arrow_right = 0x7f0f0011;

  public static final int beizi_interaction_icon_arrow_up = 0x7f0f0012;

  public static final int beizi_interaction_icon_close = 0x7f0f0013;

  public static final int beizi_interaction_icon_euler_angle = 0x7f0f0014;

  public static final int beizi_interaction_icon_shake = 0x7f0f0015;

  public static final int ic_launcher = 0x7f0f0016;

  public static final int ic_launcher_foreground = 0x7f0f0017;

  public static final int ic_launcher_round = 0x7f0f0018;

  public static final int live_loading = 0x7f0f0019;

  public static final int live_loading_cancel = 0x7f0f001a;

  public static final int mery_download = 0x7f0f001b;

  public static final int ms_ic_launcher = 0x7f0f001c;

  public static final int od_mute = 0x7f0f001d;

  public static final int od_voiced = 0x7f0f001e;

  public static final int oset_ks_test_app_default_icon = 0x7f0f001f;

  public static final int oset_od_close = 0x7f0f0020;

  public static final int oset_od_close_hd = 0x7f0f0021;

  public static final int oset_od_close_round = 0x7f0f0022;

  public static final int oset_od_information_close = 0x7f0f0023;

  public static final int oset_od_mute = 0x7f0f0024;

  public static final int oset_od_replay = 0x7f0f0025;

  public static final int oset_od_voiced = 0x7f0f0026;

  public static final int oset_splash_shake_phone = 0x7f0f0027;

  public static final int oset_timeover_img = 0x7f0f0028;

  public static final int oset_voiced = 0x7f0f0029;

  public static final int ssd_ic_launcher = 0x7f0f002a;

  public static final int zjadx_qlick_icon_close_home = 0x7f0f002b;

  public static final int zjadx_qlick_video_preview_play_normal = 0x7f0f002c;

  /**
   * The private constructor stops this holder of constants from being instantiated.
   */
  private R$mipmap() {}
}
