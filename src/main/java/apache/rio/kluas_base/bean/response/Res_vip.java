package apache.rio.kluas_base.bean.response;

/**
 * The data of /api/checkMember; no caller reads its fields.
 */
public class Res_vip {
}
