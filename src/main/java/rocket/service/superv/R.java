package rocket.service.superv;

public final class R {
  /**
   * Resource IDs for mipmap drawables, packed as 0xPPTTEEEE: package 0x7f, type 0x0f, then the entry
   * index. Entries are numbered in name order, so ic_launcher = 0x7f0f0016 is entry 22.
   */
  public static final class mipmap {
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
    private mipmap() {}
  }

  /**
   * IDs for files under res/raw, with type byte 0x11. The low 16 bits run from 0x0000 to 0x000e, one
   * per file in name order.
   */
  public static final class raw {
    public static final int firebase_common_keep = 0x7f110000;

    public static final int firebase_crashlytics_keep = 0x7f110001;

    public static final int geoip = 0x7f110002;

    public static final int geosite = 0x7f110003;

    public static final int insecure = 0x7f110004;

    public static final int keep = 0x7f110005;

    public static final int ms_new_shake = 0x7f110006;

    public static final int not_encrypted = 0x7f110007;

    public static final int shadowsocks_stream_cipher = 0x7f110008;

    public static final int sig_keep = 0x7f110009;

    public static final int ssd_new_shake = 0x7f11000a;

    public static final int tobid_keep = 0x7f11000b;

    public static final int vmess_md5_auth = 0x7f11000c;

    public static final int zeus_keep_res_live = 0x7f11000d;

    public static final int zjad_keep = 0x7f11000e;

    private raw() {}
  }

  /**
   * IDs for compiled XML resources, with type byte 0x15. The low 16 bits count from 0x0000 to
   * 0x0032, which gives 51 entries in name order.
   */
  public static final class xml {
    /**
     * Numbering follows name order, so adding or removing a file shifts every later ID. Store the
     * resource name rather than the number if it must outlive a build.
     */
    public static final int aw_core_file_path = 0x7f150000;

    public static final int balancer_preferences = 0x7f150001;

    public static final int bd_file_paths = 0x7f150002;

    public static final int beizi_file_path = 0x7f150003;

    public static final int cache_paths = 0x7f150004;

    public static final int config_preferences = 0x7f150005;

    public static final int cpc_external_files = 0x7f150006;

    public static final int file_paths = 0x7f150007;

    public static final int gdt_file_path = 0x7f150008;

    public static final int global_preferences = 0x7f150009;

    public static final int group_preferences = 0x7f15000a;

    public static final int hysteria_preferences = 0x7f15000b;

    public static final int image_share_filepaths = 0x7f15000c;

    public static final int ipd_file_paths = 0x7f15000d;

    public static final int jx_file_path = 0x7f15000e;

    public static final int jyad_file_paths = 0x7f15000f;

    public static final int kcbw_file_path = 0x7f150010;

    public static final int kcbw_network_security_config = 0x7f150011;

    public static final int ksad_file_paths = 0x7f150012;

    public static final int meishu_file_path = 0x7f150013;

    public static final int mery_file_paths = 0x7f150014;

    public static final int mieru_preferences = 0x7f150015;

    public static final int naive_preferences = 0x7f150016;

    public static final int name_preferences = 0x7f150017;

    public static final int neko_preferences = 0x7f150018;

    public static final int network_security_config = 0x7f150019;

    public static final int oset_filepath = 0x7f15001a;

    public static final int route_preferences = 0x7f15001b;

    public static final int shadowsocks_preferences = 0x7f15001c;

    public static final int shadowtls_preferences = 0x7f15001d;

    public static final int sigmob_provider_paths = 0x7f15001e;

    public static final int socks_preferences = 0x7f15001f;

    public static final int ssad_file_path = 0x7f150020;

    public static final int ssd_file_path = 0x7f150021;

    public static final int ssh_preferences = 0x7f150022;

    /**
     * The standalone_badge entries sit between ssh_preferences and standard_v2ray_preferences only
     * because of alphabetical order.
     */
    public static final int standalone_badge = 0x7f150023;

    public static final int standalone_badge_gravity_bottom_end = 0x7f150024;

    public static final int standalone_badge_gravity_bottom_start = 0x7f150025;

    public static final int standalone_badge_gravity_top_start = 0x7f150026;

    public static final int standalone_badge_offset = 0x7f150027;

    public static final int standard_v2ray_preferences = 0x7f150028;

    public static final int trojan_go_preferences = 0x7f150029;

    public static final int tuic_preferences = 0x7f15002a;

    public static final int wireguard_preferences = 0x7f15002b;

    public static final int zj_core_file_path = 0x7f15002c;

    public static final int zj_file_path = 0x7f15002d;

    public static final int zj_file_paths = 0x7f15002e;

    public static final int zj_network_security_config = 0x7f15002f;

    public static final int zjad_provider_paths = 0x7f150030;

    public static final int zjadx_qlick_file_path = 0x7f150031;

    public static final int zjadx_qlick_network_config = 0x7f150032;

    /**
     * The private constructor leaves the class as a carrier of static constants only.
     */
    private xml() {}
  }
}
