package ma.krilih.app;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int krilih_logo=0x7f07005d;

    public static int krilih_logo_header=0x7f07005e;
  }

  public static final class string {
    private string() {}

    public static int MAD=0x7f0c0000;

    public static int accept=0x7f0c001c;

    public static int account_required=0x7f0c001d;

    public static int account_tier=0x7f0c001e;

    public static int add_favorite=0x7f0c001f;

    public static int add_video=0x7f0c0020;

    public static int address=0x7f0c0021;

    public static int all=0x7f0c0022;

    public static int all_cities=0x7f0c0023;

    public static int all_listings=0x7f0c0024;

    public static int app_name=0x7f0c0026;

    public static int arabic=0x7f0c0027;

    public static int availability=0x7f0c0028;

    public static int availability_ok=0x7f0c0029;

    public static int available=0x7f0c0001;

    public static int back=0x7f0c002a;

    public static int browse_categories=0x7f0c002b;

    public static int browse_categories_subtitle=0x7f0c002c;

    public static int call=0x7f0c002d;

    public static int cancel=0x7f0c0035;

    public static int category=0x7f0c0036;

    public static int choose_photos=0x7f0c0037;

    public static int cin_cne=0x7f0c0002;

    public static int cin_hint=0x7f0c0003;

    public static int cin_keep_hint=0x7f0c0038;

    public static int cin_number=0x7f0c0039;

    public static int cin_private_notice=0x7f0c003a;

    public static int city=0x7f0c003b;

    public static int confirm=0x7f0c003e;

    public static int confirm_contract_info=0x7f0c003f;

    public static int confirm_delete_listing=0x7f0c0040;

    public static int confirm_delete_short=0x7f0c0004;

    public static int confirm_delete_text=0x7f0c0005;

    public static int confirm_delete_title=0x7f0c0006;

    public static int contact_owner=0x7f0c0007;

    public static int contract_identity_notice=0x7f0c0041;

    public static int contract_info_ok=0x7f0c0042;

    public static int contract_info_required=0x7f0c0043;

    public static int conversation=0x7f0c0044;

    public static int conversation_details=0x7f0c000f;

    public static int conversation_with=0x7f0c0010;

    public static int daily=0x7f0c0045;

    public static int delete=0x7f0c0048;

    public static int deposit=0x7f0c0049;

    public static int description=0x7f0c004a;

    public static int details=0x7f0c004b;

    public static int edit_profile=0x7f0c004d;

    public static int email=0x7f0c004e;

    public static int end_date=0x7f0c004f;

    public static int english=0x7f0c0050;

    public static int error_generic=0x7f0c0051;

    public static int explore_listings=0x7f0c0052;

    public static int favorites=0x7f0c0053;

    public static int filters=0x7f0c0054;

    public static int finish=0x7f0c0055;

    public static int forgot_info=0x7f0c0056;

    public static int forgot_password=0x7f0c0008;

    public static int french=0x7f0c0057;

    public static int full_name=0x7f0c0009;

    public static int guest=0x7f0c0058;

    public static int hero_badge=0x7f0c0059;

    public static int hero_subtitle=0x7f0c005a;

    public static int hero_title=0x7f0c005b;

    public static int home=0x7f0c005c;

    public static int https_only=0x7f0c005d;

    public static int in_favorites=0x7f0c000a;

    public static int invalid_dates=0x7f0c0060;

    public static int krilih_logo_placeholder=0x7f0c000b;

    public static int krilih_videos=0x7f0c0061;

    public static int language=0x7f0c0062;

    public static int latest_listings=0x7f0c0063;

    public static int loading=0x7f0c0064;

    public static int location=0x7f0c0065;

    public static int login=0x7f0c0066;

    public static int login_success=0x7f0c0067;

    public static int logout=0x7f0c0068;

    public static int manage_owner_hint=0x7f0c000c;

    public static int mark_all_read=0x7f0c00a2;

    public static int max_price=0x7f0c00a3;

    public static int message_hint=0x7f0c00a4;

    public static int messages=0x7f0c00a5;

    public static int moderation_notice=0x7f0c00a6;

    public static int moroccan_law=0x7f0c00a7;

    public static int moroccan_phone_hint=0x7f0c00a8;

    public static int my_ads=0x7f0c00a9;

    public static int my_rentals=0x7f0c00aa;

    public static int name=0x7f0c00ab;

    public static int native_badge=0x7f0c00ac;

    public static int network_error=0x7f0c00ae;

    public static int no_favorites=0x7f0c00af;

    public static int no_messages=0x7f0c00b0;

    public static int no_mobile_messages=0x7f0c0011;

    public static int no_my_ads=0x7f0c00b1;

    public static int no_notifications=0x7f0c00b2;

    public static int no_rentals=0x7f0c00b3;

    public static int no_results=0x7f0c00b4;

    public static int no_videos=0x7f0c00b5;

    public static int notifications=0x7f0c00b7;

    public static int open_chat=0x7f0c0012;

    public static int open_law=0x7f0c00b8;

    public static int open_login=0x7f0c00b9;

    public static int owner=0x7f0c00ba;

    public static int owner_action_blocked=0x7f0c00bb;

    public static int pack=0x7f0c00bc;

    public static int pack_normal_details=0x7f0c00bd;

    public static int pack_pro_details=0x7f0c00be;

    public static int pack_ultra_details=0x7f0c00bf;

    public static int packs=0x7f0c00c0;

    public static int password=0x7f0c00c1;

    public static int password_forgot=0x7f0c00c2;

    public static int password_rules=0x7f0c00c3;

    public static int phone=0x7f0c00c4;

    public static int photo_limit=0x7f0c00c5;

    public static int photos_selected=0x7f0c00c6;

    public static int price=0x7f0c00c7;

    public static int price_asc=0x7f0c00c8;

    public static int price_desc=0x7f0c00c9;

    public static int pro_pack=0x7f0c00ca;

    public static int profile=0x7f0c00cb;

    public static int publish=0x7f0c00cc;

    public static int publish_requires_login=0x7f0c00cd;

    public static int published_pending=0x7f0c00ce;

    public static int recent=0x7f0c00d1;

    public static int refresh=0x7f0c00d2;

    public static int refuse=0x7f0c00d3;

    public static int register=0x7f0c00d4;

    public static int register_success=0x7f0c00d5;

    public static int remember_email=0x7f0c00d6;

    public static int remove_favorite=0x7f0c00d7;

    public static int remove_video=0x7f0c00d8;

    public static int rent=0x7f0c00d9;

    public static int rentals=0x7f0c00da;

    public static int replace_video=0x7f0c00db;

    public static int request_sent=0x7f0c00dc;

    public static int requests_received=0x7f0c00dd;

    public static int reserved_or_sold=0x7f0c000d;

    public static int retry=0x7f0c00de;

    public static int saved=0x7f0c00df;

    public static int search=0x7f0c00e0;

    public static int search_filters=0x7f0c00e1;

    public static int search_placeholder=0x7f0c00e3;

    public static int secure_marketplace=0x7f0c00e4;

    public static int secure_session=0x7f0c00e5;

    public static int secure_thread=0x7f0c0013;

    public static int security=0x7f0c00e6;

    public static int select_city=0x7f0c00e7;

    public static int select_listing=0x7f0c00e8;

    public static int send=0x7f0c00ea;

    public static int send_request=0x7f0c00eb;

    public static int simple_pack=0x7f0c00ec;

    public static int sort=0x7f0c00ed;

    public static int spanish=0x7f0c00ee;

    public static int start=0x7f0c00ef;

    public static int start_date=0x7f0c00f0;

    public static int state=0x7f0c00f1;

    public static int submit_listing=0x7f0c00f6;

    public static int tier_limits=0x7f0c00fa;

    public static int title=0x7f0c00fb;

    public static int type_message=0x7f0c0014;

    public static int ultra_pack=0x7f0c00fe;

    public static int unavailable_dates=0x7f0c00ff;

    public static int unavailable_range=0x7f0c0100;

    public static int version_native=0x7f0c0101;

    public static int video_duration_rule=0x7f0c0102;

    public static int video_free_all_packs=0x7f0c0103;

    public static int video_optional=0x7f0c0104;

    public static int video_selected=0x7f0c0105;

    public static int video_size_rule=0x7f0c0106;

    public static int views=0x7f0c0107;

    public static int whatsapp=0x7f0c0108;

    public static int your_listing=0x7f0c000e;
  }

  public static final class style {
    private style() {}

    public static int Theme_KRILIH=0x7f0d010f;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules=0x7f0f0000;

    public static int locales_config=0x7f0f0001;

    public static int network_security_config=0x7f0f0002;
  }
}
