/*
 * Reads merchant and transaction settings from the starting Intent into fields, then onCreate
 * takes one of two paths. When bankId or discriminator is non-blank, it runs
 * NbUrlTask(this).execute() and returns before any layout is set. Otherwise it builds the card
 * form, fills the month and year spinners, and wires a card-number watcher and the pay and cancel
 * listeners, each given this activity. The static helpers isValidCardNumber and isEmptyOrNull are
 * plain checks that need no instance.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The payment gateway's form, started for a result. It takes the merchant and transaction fields
 * from its Intent (extras named as the fields below) and runs net banking when a bank id or
 * discriminator is given, else shows the card form. The result goes back with setResult(RESULT_FIRST_USER, Intent
 * {"status", optional "responseKeyArray"/"responseValueArray"}) from the classes of this package.
 */
public class PaymentActivity2 extends Activity {

    /**
     * Both are set to this instance in onCreate, so either reference is the activity itself.
     */
    Activity activity, parentActivity;
    WebView webView;

    Spinner yearSpinner, monthSpinner;
    EditText cardHolderNameField, cardNumberField, cvvField;
    String[] years, months;

    // merchant and transaction fields
    String nbFlag, prefix, login, password, productId, amount, currency, txnScAmount, clientCode, txnId, date,
            custAcc, returnUrl, udf1, udf2, udf3, udf4, udf9, mprod, bankId, discriminator, cardType, cardBrand;

    // what the form and the gateway's replies fill in
    String cardHolderName, cardNumber, cvv, expiryYear, expiryMonth, encryptedCardData, mdd, errorMessage;
    String ttypeKey, ttypeValue, tempTxnIdKey, tempTxnIdValue, tokenKey, tokenValue, txnStageKey, txnStageValue;
    String[] responseKeys, responseValues;
    String transactionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        parentActivity = this;

        // Through extra(), a missing nbFlag becomes NO, a missing cardType becomes CC, and the
        // other fields here become empty strings.
        nbFlag = extra("nbFlag", "NO");
        prefix = extra("prefix", "");
        login = extra("login", "");
        password = extra("password", "");
        productId = extra("productId", "");
        amount = extra("amount", "");
        currency = extra("currency", "");
        txnScAmount = extra("txnScAmount", "");
        clientCode = extra("clientCode", "");
        txnId = extra("txnId", "");
        date = extra("date", "");
        custAcc = extra("custAcc", "");
        returnUrl = extra("returnUrl", "");
        cardType = extra("cardType", "CC");
        cardBrand = extra("cardBrand", "");
        // These are read directly, so they stay null when the extra is absent, unlike the fields
        // above.
        udf1 = getIntent().getStringExtra("udf1");
        udf2 = getIntent().getStringExtra("udf2");
        udf3 = getIntent().getStringExtra("udf3");
        udf4 = getIntent().getStringExtra("udf4");
        udf9 = getIntent().getStringExtra("udf9");
        mprod = getIntent().getStringExtra("mprod");
        bankId = getIntent().getStringExtra("bankId");
        discriminator = getIntent().getStringExtra("discriminator");

        // isEmptyOrNull treats null, whitespace and the text null alike, so a bankId of " null "
        // still counts as absent and the card form is shown.
        if (!isEmptyOrNull(bankId) || !isEmptyOrNull(discriminator)) {
            new NbUrlTask(this).execute();
            // Returning here skips setContentView, so on this path the view fields and spinner
            // arrays stay null.
            return;
        }

        setContentView(R.layout.activity_payment_gateway);
        ((TextView) findViewById(R.id.gateway_amount)).setText(getString(R.string.payment_amount, amount, currency));
        cardHolderNameField = (EditText) findViewById(R.id.card_holder_name);
        cardNumberField = (EditText) findViewById(R.id.card_number);
        cvvField = (EditText) findViewById(R.id.card_cvv);
        monthSpinner = (Spinner) findViewById(R.id.card_month);
        yearSpinner = (Spinner) findViewById(R.id.card_year);

        // Months are two-digit strings 01 to 12, and Locale.US keeps the digits ASCII whatever the
        // device locale.
        months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.format(Locale.US, "%02d", i + 1);
        }
        // The years list has 20 entries from the current year onward: a current year Y gives Y
        // through Y+19.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        years = new String[20];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(year + i);
        }
        monthSpinner.setAdapter(new PaymentSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, months));
        yearSpinner.setAdapter(new PaymentSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, years));

        cardNumberField.addTextChangedListener(new CardNumberWatcher(this));
        findViewById(R.id.card_pay).setOnClickListener(new PayClickListener(this));
        findViewById(R.id.card_cancel).setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Falls back only when the extra is missing (null); an extra set to an empty string is kept as
     * empty.
     */
    private String extra(String key, String fallback) {
        String value = getIntent().getStringExtra(key);
        return value == null ? fallback : value;
    }

    /**
     * Luhn check of a card number given as digits only.
     */
    public static boolean isValidCardNumber(String number) {
        // Rejects null, the empty string and any spaces, dashes or other non-digits before
        // summing.
        if (number == null || !number.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // Walks from the rightmost digit and doubles every second one. A doubled digit above 9
        // loses 9, which equals adding its two digits.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        // Valid when the total is a multiple of 10. For 59, the 9 counts as is and the 5 doubles
        // to 10, less 9 is 1, so the total is 10 and the result is true.
        return sum % 10 == 0;
    }

    /**
     * Trims before testing, so blank input and the text null in any case both count as empty; for
     * example, NULL returns true.
     */
    public static boolean isEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }
}
