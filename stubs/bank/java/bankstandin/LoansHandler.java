package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Loans area of the bank stand-in. Rows are given under the app's loan table column names, their
 * sums worked out from the installments (payNumber: their count, piece: one installment,
 * unpaid_amount: what is unpaid of the current one).
 */
final class LoansHandler extends Area {

    LoansHandler(final Bank bank) {
        super(bank);

        secured("requestLoans", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (Bank.Loan loan : bank.loansOf(session.customer)) {
                rows.add(row(loan));
            }
            return rows;
        });
    }

    static JsonObject row(Bank.Loan loan) {
        long paid = 0;
        long unpaid = 0;
        int countPaid = 0;
        int countUnpaid = 0;
        long piece = 0;
        long current = 0;
        for (Bank.Installment installment : loan.installments) {
            paid += installment.paidAmount;
            piece = Math.max(piece, installment.amount);
            if (installment.paidAmount >= installment.amount) {
                countPaid++;
            } else {
                countUnpaid++;
                unpaid += installment.amount - installment.paidAmount;
                if (current == 0) {
                    current = installment.amount - installment.paidAmount;
                }
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("loanNumber", loan.loanNumber);
        row.addProperty("cbLoanNumber", loan.cbLoanNumber);
        row.addProperty("type", loan.type);
        row.addProperty("status", loan.status);
        row.addProperty("amount", String.valueOf(loan.amount));
        row.addProperty("autoPaymentDeposit", loan.autoPaymentDeposit);
        row.addProperty("beginDate", loan.beginDate);
        row.addProperty("endDate", loan.endDate);
        row.addProperty("countOfPaid", String.valueOf(countPaid));
        row.addProperty("countOfUnpaid", String.valueOf(countUnpaid));
        row.addProperty("countOfMaturedUnpaid", "0");
        row.addProperty("totalPaidAmount", String.valueOf(paid));
        row.addProperty("totalUnpaidAmount", String.valueOf(unpaid));
        row.addProperty("totalMaturedUnpaidAmount", "0");
        row.addProperty("loanRemainder", String.valueOf(unpaid));
        row.addProperty("payNumber", String.valueOf(loan.installments.size()));
        row.addProperty("preAmount", "0");
        row.addProperty("penalty", String.valueOf(loan.penalty));
        row.addProperty("discount", String.valueOf(loan.discount));
        row.addProperty("piece", String.valueOf(piece));
        row.addProperty("unpaid_amount", String.valueOf(current));
        return row;
    }
}
