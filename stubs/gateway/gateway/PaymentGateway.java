// Stand-in for the online card payment gateway (the billing service that takes a card payment for
// an order and answers with a transaction id). No card is charged and nothing leaves this machine:
// every order comes back unpaid, without a transaction id. Only test code may set `paid` to have
// orders come back paid.
package gateway;

public class PaymentGateway {

    /** Set by test code only; the app never changes it. */
    public static boolean paid = false;

    /**
     * Takes an order (the booking's CRN as order id, the amount and the payer) and returns the
     * gateway's transaction id, or null when the order is not paid.
     */
    public static String pay(String orderId, String amount, String name, String email, String mobile) {
        if (!paid) {
            return null;
        }
        return "TXN" + orderId;
    }
}
