// Stand-in for the Shopify Mobile Buy SDK's CreditCard: written from this app's calls.
package com.shopify.buy3;

/** Card details as the buyer typed them. */
public final class CreditCard {
    private final String number;
    private final String firstName;
    private final String lastName;
    private final String expireMonth;
    private final String expireYear;
    private final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear,
                      String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }

    public String getNumber() { return number; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getExpireMonth() { return expireMonth; }
    public String getExpireYear() { return expireYear; }
    public String getVerificationCode() { return verificationCode; }
}
