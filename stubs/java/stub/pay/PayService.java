// A stand-in for the payment service, which is a billing host that can't be had here; it answers unpaid.
package stub.pay;

/**
 * Takes the place of the Alipay / WeChat payment call. It charges nothing and answers "not
 * paid" unless a test has called setAnswerPaid(true).
 */
public class PayService {

	private static volatile boolean answerPaid = false;

	/**
	 * @param way "alipay" or "wechat"
	 * @return whether the order was paid
	 */
	public static boolean pay(String way, String outTradeNo, String totalFee) {
		return answerPaid;
	}

	/** Only for tests: makes pay answer paid (true) or unpaid (false). */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}
}
