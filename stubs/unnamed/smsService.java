// Stand-in for the SMS billing service, which can't be had: it sends nothing and always answers
// unpaid.
package unnamed;

/**
 * GameScreen calls smsService.getSmsInfo(...) with no smsService field anywhere, so this is a class
 * of that name with a static method.
 */
public class smsService {

    /**
     * Fixed details: no promotion, one paid SMS of text "<command> <smsidx>" to host+smsindex.
     */
    public static SmsInfo getSmsInfo(String host, String command, String smsidx, String smsindex,
            String price) {

        SmsInfo info = new SmsInfo();
        info.promoPhone = null;
        info.promoCode = "";
        info.info = host + smsindex;
        info.footer = command + " " + smsidx;
        info.caption = "Mua vật phẩm";
        try {
            info.credit = Integer.parseInt(price);
        } catch (Exception ex) {
            info.credit = 0;
        }
        info.smsCount = 1;
        return info;
    }
}
