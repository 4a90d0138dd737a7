package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentMethodCreateParams;

import java.util.Calendar;

/**
 * STAND-IN for Stripe's CardInputWidget (com.stripe.android, not served here): card number, expiry
 * (MM/YY) and CVC fields; getCard() is null until they hold a valid, unexpired card.
 */
public class CardInputWidget extends LinearLayout {
    private final EditText numberField, expiryField, cvcField;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberField = field("Numéro de carte", 2, InputType.TYPE_CLASS_NUMBER);
        expiryField = field("MM/AA", 1, InputType.TYPE_CLASS_DATETIME);
        cvcField = field("CVC", 1, InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(String hint, int weight, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public Card getCard() {
        String number = numberField.getText().toString().replace(" ", "");
        String expiry = expiryField.getText().toString();
        String cvc = cvcField.getText().toString();
        // Any Luhn-valid number of 12 to 19 digits and any CVC of 3 or 4 digits passes here,
        // whereas Stripe checks both lengths against the card brand.
        if (!number.matches("\\d{12,19}") || !passesLuhn(number) || !expiry.matches("(0[1-9]|1[0-2])/\\d\\d")
                || !cvc.matches("\\d{3,4}")) {
            return null;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 ? null : new Card();
    }

    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        // Returns empty params that carry none of the entered card details, unlike Stripe's.
        return getCard() == null ? null : new PaymentMethodCreateParams();
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
