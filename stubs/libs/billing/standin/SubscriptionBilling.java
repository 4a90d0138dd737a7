package billing.standin;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the subscription billing service (a store's in-app subscription), which can't be had
 * here. A purchase is answered on the main thread, UNPAID; only a test's own call to
 * setPaidForTests(true) makes it answer paid.
 */
public final class SubscriptionBilling {

    public interface Listener {
        void onResult(boolean paid, String message);
    }

    private static boolean paidForTests;

    private SubscriptionBilling() {
    }

    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /** Asks for a subscription to the plan, billed to the account of the e-mail. */
    public static void subscribe(String email, String plan, Listener listener) {
        boolean paid = paidForTests && email != null && !email.isEmpty();
        String message = paid ? "Abonnement " + plan + " payé" : "Paiement non effectué : la facturation n'est pas disponible";
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(paid, message));
    }
}
