// Stand-in for the SMS billing service, which can't be had: it sends nothing and always answers
// unpaid.
package unnamed;

/**
 * One billing SMS: text to number, count times.
 */
public class SmsRequest {

    public String text;

    public String number;

    public int count;

    /** True while the request is in flight; the stand-in answers at once, so never. */
    public boolean sending = false;

    /** 0 = paid; anything else = not paid. The stand-in never sets 0. */
    public int result = 1;

    public SmsRequest(String text, String number, int count) {

        this.text = text;
        this.number = number;
        this.count = count;
    }

    /**
     * Answers at once and leaves result as it is (unpaid).
     */
    public void send() {
        this.sending = false;
    }
}
