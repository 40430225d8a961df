package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * The statement lines of a credit card.
 */
public class CreditCardStatementResponse {

    private List<CreditCardStatementItem> cardStatements;

    public List<CreditCardStatementItem> getCardStatements() {
        return cardStatements;
    }
}
