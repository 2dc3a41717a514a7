package io.belriza;

/** An amount with its ISO 4217 currency code. */
public class Money {
    private final double value;
    private final String currency;

    public Money(double value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    /** The currency must be an ISO 4217 code: three capital letters. */
    public void validate() throws InvalidFieldException {
        if (currency == null || !currency.matches("[A-Z]{3}")) {
            throw new InvalidFieldException("currency", currency, 3, 4, "ISO 4217");
        }
    }
}
