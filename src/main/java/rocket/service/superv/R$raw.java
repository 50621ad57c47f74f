package rocket.service.superv;

/**
 * IDs for files under res/raw, with type byte 0x11. The low 16 bits run from 0x0000 to 0x000e, one
 * per file in name order.
 */
public final class R$raw {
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

  private R$raw() {}
}
