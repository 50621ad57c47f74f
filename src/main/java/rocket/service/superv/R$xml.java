package rocket.service.superv;

/**
 * IDs for compiled XML resources, with type byte 0x15. The low 16 bits count from 0x0000 to
 * 0x0032, which gives 51 entries in name order.
 */
public final class R$xml {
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
  private R$xml() {}
}
