// Stand-in for the SMS billing service, which can't be had: it sends nothing and always answers
// unpaid.
package unnamed;

/**
 * Billing details of one item.
 */
public class SmsInfo {

    /** Number of the free promotion SMS; null = no promotion. */
    public String promoPhone;

    /** Text of the free promotion SMS. */
    public String promoCode;

    /** Number the paid SMS go to. */
    public String info;

    /** Text of the paid SMS. */
    public String footer;

    /** Shown in the prompt; its first 4 characters give way to a welcome text once one is sent. */
    public String caption;

    public int credit;

    /** Paid SMS needed, at least 1. */
    public int smsCount = 1;
}
