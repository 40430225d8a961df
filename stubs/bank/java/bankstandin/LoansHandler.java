package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Loans area of the bank stand-in: the customer's loans and their installments, paying an
 * installment of any loan of the bank from a deposit or a card (the oldest unpaid one first),
 * paying a loan off, the automatic payment from a deposit (collected once an installment falls
 * due) and the installment reminder, the customer's credit dossiers and paying their statements,
 * and the Samat inquiry of the customer's loan record. Dates are Persian yyyy/MM/dd. Rows are
 * given under the app's loan table column names, their sums worked out from the installments
 * (payNumber: their count, piece: one installment, unpaid_amount: what is unpaid of the oldest
 * unpaid one).
 */
final class LoansHandler extends Area {

    /**
     * What the bank reports for a loan without an automatic payment deposit.
     */
    static final String NOT_SET = "تعیین نشده";

    /**
     * A credit dossier (a credit line on a card) of the data file's creditDossiers.
     */
    static final class Dossier {
        String customerNumber;
        String number;
        String currency;
        String cycleLength;
        String status;
        String modernStatus;
        long totalFund;
        long availableFund;
        JsonObject defaultCard;
        String openDate;
        String expireDate;
        List<Bill> bills = new ArrayList<>();
    }

    /**
     * One statement cycle of a dossier; withdrawableAmount is what is still owed of it.
     */
    static final class Bill {
        String startCycleDate;
        String endCycleDate;
        String respiteDate;
        long amount;
        long withdrawableAmount;
        String cycleStatus;
        String clearingStatus;
    }

    private final List<Dossier> dossiers = new ArrayList<>();
    private final Random random = new Random();

    LoansHandler(final Bank bank) {
        super(bank);
        for (JsonElement row : bank.data.creditDossiers) {
            dossiers.add(new Gson().fromJson(row, Dossier.class));
        }

        secured("requestLoans", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (Bank.Loan loan : bank.loansOf(session.customer)) {
                collectDue(bank, loan);
                rows.add(row(loan));
            }
            return rows;
        });

        secured("updateLoan", (body, session) -> {
            Bank.Loan loan = own(bank, session, str(body, "loanNumber"));
            collectDue(bank, loan);
            return row(loan);
        });

        // The installments, oldest first, under the app's installment table column names.
        secured("fetchLoanInstallments", (body, session) -> {
            Bank.Loan loan = own(bank, session, str(body, "loanNumber"));
            collectDue(bank, loan);
            String today = today();
            JsonArray rows = new JsonArray();
            for (Bank.Installment installment : loan.installments) {
                long unpaid = installment.amount - installment.paidAmount;
                boolean due = installment.payDate.compareTo(today) <= 0;
                JsonObject row = new JsonObject();
                row.addProperty("paid_amount", String.valueOf(installment.paidAmount));
                row.addProperty("unpaid_amount", String.valueOf(unpaid));
                row.addProperty("delay_day", String.valueOf(unpaid > 0 && due ? daysSince(installment.payDate) : 0));
                row.addProperty("pay_date", installment.payDate.replace('/', '-'));
                row.addProperty("pay_status", unpaid == 0 ? "PAID" : due ? "NOT_PAID_AFTER_MATURITY" : "NOT_PAID_BEFORE_MATURITY");
                row.addProperty("penalty", String.valueOf(installment.penalty));
                row.addProperty("loan_number", loan.loanNumber);
                rows.add(row);
            }
            return rows;
        });

        // The holder's name and what paying the current installment settles now.
        secured("getLoanInfo", (body, session) -> {
            Bank.Loan loan = loan(bank, str(body, "loanNumber"));
            JsonObject data = new JsonObject();
            data.addProperty("first", loan.owner);
            data.addProperty("second", String.valueOf(current(loan) + loan.penalty));
            return data;
        });

        secured("payLoan", (body, session) -> {
            Bank.Deposit deposit = source(bank, session, str(body, "depositNumber"));
            Bank.Loan loan = loan(bank, str(body, "loanNumber"));
            long amount = amount(body, "amount");
            pay(bank, loan, deposit, amount);
            return receipt("پرداخت قسط تسهیلات", deposit.number, loan, amount);
        });

        secured("payLoanByCard", (body, session) -> {
            Bank.Card card = TransfersHandler.payingCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"),
                    str(body, "expireDate"));
            Bank.Loan loan = loan(bank, str(body, "loanNumber"));
            long amount = amount(body, "amount");
            pay(bank, loan, bank.deposit(card.depositNumber), amount);
            return receipt("پرداخت قسط تسهیلات", card.pan, loan, amount);
        });

        // The holder of a loan, asked before paying it by card.
        secured("lookupAccount", (body, session) -> loan(bank, str(body, "accountNumber")).owner);

        // Card services (before login): the holder of a loan, asked with the card that is to pay
        // it; its password is checked by the payment, which a dynamic one serves once.
        open("getLoanOwnerName", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bank.Card card = bank.card(str(request, "pan"));
            if (card == null) {
                throw new Refusal("کارت یافت نشد");
            }
            if ("blocked".equals(card.status)) {
                throw new Refusal("کارت مسدود است");
            }
            return loan(bank, str(request, "loanNumber")).owner;
        });

        // Card services (before login): pays an installment with a card of the bank.
        open("payLoanByCardService", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"),
                    str(request, "expDate"));
            Bank.Loan loan = loan(bank, str(request, "loanNumber"));
            long amount = amount(request, "amount");
            pay(bank, loan, bank.deposit(card.depositNumber), amount);
            return receipt("پرداخت قسط تسهیلات", card.pan, loan, amount);
        });

        // Pays every unpaid installment of an own loan; the amount must be what paying off costs.
        secured("payOffLoan", (body, session) -> {
            Bank.Deposit deposit = source(bank, session, str(body, "depositNumber"));
            Bank.Loan loan = own(bank, session, str(body, "loanNumber"));
            long amount = amount(body, "amount");
            long cost = unpaid(loan) + loan.penalty - loan.discount;
            if (unpaid(loan) == 0) {
                throw new Refusal("این تسهیلات تسویه شده است");
            }
            if (amount != cost) {
                throw new Refusal("مبلغ تسویه با مانده بدهی تسهیلات برابر نیست");
            }
            if (deposit.available() < amount) {
                throw new Refusal("موجودی کافی نیست");
            }
            bank.post(deposit, -amount, "تسویه تسهیلات " + loan.loanNumber);
            for (Bank.Installment installment : loan.installments) {
                installment.paidAmount = installment.amount;
            }
            loan.penalty = 0;
            loan.status = "SETTLED";
            return receipt("تسویه تسهیلات", deposit.number, loan, amount);
        });

        // The deposit the installments of an own loan are collected from when due; "0" for none.
        secured("setLoanAutoPayment", (body, session) -> {
            Bank.Loan loan = own(bank, session, str(body, "loanNumber"));
            String number = str(body, "depositNumber");
            if (number.equals("0")) {
                loan.autoPaymentDeposit = "";
                return null;
            }
            loan.autoPaymentDeposit = source(bank, session, number).number;
            collectDue(bank, loan);
            return null;
        });

        // Reminds the customer by SMS of the loan's next unpaid installment (the server log stands
        // for the SMS centre).
        secured("enableLoanReminder", (body, session) -> {
            Bank.Loan loan = own(bank, session, str(body, "loanNumber"));
            for (Bank.Installment installment : loan.installments) {
                if (installment.paidAmount < installment.amount) {
                    System.out.println("[bank] SMS to " + session.customer.mobile + ": قسط تسهیلات " + loan.loanNumber
                            + " به مبلغ " + String.format(Locale.US, "%,d", installment.amount - installment.paidAmount)
                            + " ریال در تاریخ " + installment.payDate + " سررسید می‌شود");
                    return null;
                }
            }
            throw new Refusal("این تسهیلات قسط پرداخت نشده‌ای ندارد");
        });

        // The customer's loan record as the credit registry keeps it: one row a loan not settled,
        // its overdue debt parted by how late it is (up to 6 months past due, 6 to 18 months
        // deferred, longer doubtful).
        secured("inquireSamat", (body, session) -> {
            JsonArray rows = new JsonArray();
            String today = today();
            for (Bank.Loan loan : bank.loansOf(session.customer)) {
                collectDue(bank, loan);
                if (unpaid(loan) == 0) {
                    continue;
                }
                long pastDue = 0;
                long deferred = 0;
                long doubtful = 0;
                for (Bank.Installment installment : loan.installments) {
                    long unpaid = installment.amount - installment.paidAmount;
                    if (unpaid > 0 && installment.payDate.compareTo(today) < 0) {
                        int late = daysSince(installment.payDate);
                        if (late > 540) {
                            doubtful += unpaid;
                        } else if (late > 180) {
                            deferred += unpaid;
                        } else {
                            pastDue += unpaid;
                        }
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("date", loan.beginDate.replace("/", ""));
                row.addProperty("shobeName", branchName(bank, loan.loanNumber.split("\\.")[0]));
                row.addProperty("amOriginal", String.valueOf(loan.amount));
                row.addProperty("amBedehiKol", String.valueOf(unpaid(loan) + loan.penalty));
                row.addProperty("amSarResid", String.valueOf(pastDue));
                row.addProperty("amMoavagh", String.valueOf(deferred));
                row.addProperty("amMashkuk", String.valueOf(doubtful));
                row.addProperty("amSukht", "0");
                row.addProperty("amTahod", "0");
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("estelamAsliRows", rows);
            return data;
        });

        // One page (pageIndex from 0) of the customer's credit dossiers.
        secured("getDossiers", (body, session) -> {
            List<Dossier> mine = new ArrayList<>();
            for (Dossier dossier : dossiers) {
                if (dossier.customerNumber.equals(session.customer.customerNumber)) {
                    mine.add(dossier);
                }
            }
            int size = Integer.parseInt(str(body, "pageSize"));
            JsonArray rows = new JsonArray();
            for (int i = Integer.parseInt(str(body, "pageIndex")) * size; i < mine.size() && rows.size() < size; i++) {
                Dossier dossier = mine.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("number", dossier.number);
                row.addProperty("currency", dossier.currency);
                row.addProperty("cycleLength", dossier.cycleLength);
                row.addProperty("status", dossier.status);
                row.addProperty("modernStatus", dossier.modernStatus);
                row.addProperty("totalFund", String.valueOf(dossier.totalFund));
                row.addProperty("availableFund", String.valueOf(dossier.availableFund));
                row.add("defaultCard", dossier.defaultCard);
                row.add("openDate", date(dossier.openDate));
                row.add("expireDate", date(dossier.expireDate));
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalRecordCount", mine.size());
            data.add("dossiers", rows);
            return data;
        });

        // The statement cycles of an own dossier from offset on, newest first.
        secured("getDossierDetails", (body, session) -> {
            Dossier dossier = dossier(session, str(body, "dossierId"));
            int size = Integer.parseInt(str(body, "pageSize"));
            JsonArray rows = new JsonArray();
            for (int i = dossier.bills.size() - 1 - Integer.parseInt(str(body, "offset")); i >= 0 && rows.size() < size; i--) {
                Bill bill = dossier.bills.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("amount", String.valueOf(bill.amount));
                row.addProperty("withdrawableAmount", String.valueOf(bill.withdrawableAmount));
                row.addProperty("cycleStatus", bill.cycleStatus);
                row.addProperty("clearingStatus", bill.clearingStatus);
                row.add("startCycleDate", date(bill.startCycleDate));
                row.add("endCycleDate", date(bill.endCycleDate));
                row.add("respiteDate", date(bill.respiteDate));
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalRecord", dossier.bills.size());
            data.add("bills", rows);
            return data;
        });

        // Pays the issued statements of an own dossier from a deposit, the oldest first; what is
        // paid is free to be drawn on the dossier again.
        secured("payCreditDossier", (body, session) -> {
            Bank.Deposit deposit = source(bank, session, str(body, "depositNumber"));
            Dossier dossier = dossier(session, str(body, "dossierId"));
            long amount = amount(body, "amount");
            long debt = 0;
            for (Bill bill : dossier.bills) {
                if (bill.cycleStatus.equals("ISSUE_STATEMENT")) {
                    debt += bill.withdrawableAmount;
                }
            }
            if (amount > debt) {
                throw new Refusal("مبلغ پرداختی بیش از بدهی پرونده است");
            }
            if (deposit.available() < amount) {
                throw new Refusal("موجودی کافی نیست");
            }
            bank.post(deposit, -amount, "پرداخت بدهی پرونده اعتباری " + dossier.number);
            long left = amount;
            for (Bill bill : dossier.bills) {
                if (bill.cycleStatus.equals("ISSUE_STATEMENT") && bill.withdrawableAmount > 0 && left > 0) {
                    long paid = Math.min(left, bill.withdrawableAmount);
                    bill.withdrawableAmount -= paid;
                    bill.clearingStatus = bill.withdrawableAmount == 0 ? "FULL_SETTLED" : "PARTIAL_SETTLED";
                    left -= paid;
                }
            }
            dossier.availableFund = Math.min(dossier.totalFund, dossier.availableFund + amount);
            JsonArray rows = new JsonArray();
            log(rows, "TRN_TYPE", "پرداخت بدهی پرونده اعتباری");
            log(rows, "FRM", deposit.number);
            log(rows, "DOSSIER_ID", dossier.number);
            log(rows, "AMOUNT", String.format(Locale.US, "%,d ریال", amount));
            log(rows, "REF", trackingCode());
            return rows;
        });
    }

    /**
     * A loan of the bank by its number.
     */
    static Bank.Loan loan(Bank bank, String number) throws Refusal {
        Bank.Loan loan = bank.loan(number);
        if (loan == null) {
            throw new Refusal("شماره تسهیلات یافت نشد");
        }
        return loan;
    }

    /**
     * One of the session customer's loans; refused for another's.
     */
    static Bank.Loan own(Bank bank, Bank.Session session, String number) throws Refusal {
        Bank.Loan loan = loan(bank, number);
        if (!loan.customerNumber.equals(session.customer.customerNumber)) {
            throw new Refusal("شماره تسهیلات یافت نشد");
        }
        return loan;
    }

    private Dossier dossier(Bank.Session session, String number) throws Refusal {
        for (Dossier dossier : dossiers) {
            if (dossier.number.equals(number) && dossier.customerNumber.equals(session.customer.customerNumber)) {
                return dossier;
            }
        }
        throw new Refusal("پرونده اعتباری یافت نشد");
    }

    /**
     * An open deposit of the customer that may be drawn on; a long-term deposit may not.
     */
    static Bank.Deposit source(Bank bank, Bank.Session session, String number) throws Refusal {
        Bank.Deposit deposit = DepositsHandler.own(bank, session, number);
        if (!"OPEN".equals(deposit.status)) {
            throw new Refusal("سپرده فعال نیست");
        }
        if ("LONG_ACCOUNT".equals(deposit.group)) {
            throw new Refusal("برداشت از سپرده بلندمدت مجاز نیست");
        }
        return deposit;
    }

    /**
     * Pays amount to the loan from the deposit: the penalty first, then the installments, the
     * oldest unpaid first.
     */
    static void pay(Bank bank, Bank.Loan loan, Bank.Deposit deposit, long amount) throws Refusal {
        long debt = unpaid(loan) + loan.penalty;
        if (debt == 0) {
            throw new Refusal("این تسهیلات تسویه شده است");
        }
        if (amount > debt) {
            throw new Refusal("مبلغ پرداختی بیش از بدهی تسهیلات است");
        }
        if (deposit == null || deposit.available() < amount) {
            throw new Refusal("موجودی کافی نیست");
        }
        bank.post(deposit, -amount, "پرداخت قسط تسهیلات " + loan.loanNumber);
        long left = amount;
        long penalty = Math.min(left, loan.penalty);
        loan.penalty -= penalty;
        left -= penalty;
        for (Bank.Installment installment : loan.installments) {
            long paid = Math.min(left, installment.amount - installment.paidAmount);
            installment.paidAmount += paid;
            left -= paid;
        }
        if (unpaid(loan) == 0 && loan.penalty == 0) {
            loan.status = "SETTLED";
        }
    }

    /**
     * Collects the installments that fell due from the loan's automatic payment deposit, the
     * oldest first, while its balance covers them.
     */
    static void collectDue(Bank bank, Bank.Loan loan) {
        Bank.Deposit deposit = loan.autoPaymentDeposit == null || loan.autoPaymentDeposit.isEmpty() ? null
                : bank.deposit(loan.autoPaymentDeposit);
        if (deposit == null) {
            return;
        }
        String today = today();
        for (Bank.Installment installment : loan.installments) {
            long due = installment.amount - installment.paidAmount;
            if (due == 0) {
                continue;
            }
            if (installment.payDate.compareTo(today) > 0 || deposit.available() < due) {
                return;
            }
            bank.post(deposit, -due, "پرداخت خودکار قسط تسهیلات " + loan.loanNumber);
            installment.paidAmount = installment.amount;
        }
        if (unpaid(loan) == 0 && loan.penalty == 0) {
            loan.status = "SETTLED";
        }
    }

    static long unpaid(Bank.Loan loan) {
        long unpaid = 0;
        for (Bank.Installment installment : loan.installments) {
            unpaid += installment.amount - installment.paidAmount;
        }
        return unpaid;
    }

    /**
     * What is unpaid of the oldest unpaid installment, 0 when all are paid.
     */
    static long current(Bank.Loan loan) {
        for (Bank.Installment installment : loan.installments) {
            if (installment.paidAmount < installment.amount) {
                return installment.amount - installment.paidAmount;
            }
        }
        return 0;
    }

    static JsonObject row(Bank.Loan loan) {
        String today = today();
        long paid = 0;
        long unpaid = 0;
        long maturedUnpaid = 0;
        int countPaid = 0;
        int countUnpaid = 0;
        int countMaturedUnpaid = 0;
        long piece = 0;
        for (Bank.Installment installment : loan.installments) {
            paid += installment.paidAmount;
            piece = Math.max(piece, installment.amount);
            if (installment.paidAmount >= installment.amount) {
                countPaid++;
            } else {
                countUnpaid++;
                unpaid += installment.amount - installment.paidAmount;
                if (installment.payDate.compareTo(today) <= 0) {
                    countMaturedUnpaid++;
                    maturedUnpaid += installment.amount - installment.paidAmount;
                }
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("loanNumber", loan.loanNumber);
        row.addProperty("cbLoanNumber", loan.cbLoanNumber);
        row.addProperty("type", loan.type);
        row.addProperty("status", loan.status);
        row.addProperty("amount", String.valueOf(loan.amount));
        row.addProperty("autoPaymentDeposit", loan.autoPaymentDeposit == null || loan.autoPaymentDeposit.isEmpty()
                ? NOT_SET : loan.autoPaymentDeposit);
        row.addProperty("beginDate", loan.beginDate);
        row.addProperty("endDate", loan.endDate);
        row.addProperty("countOfPaid", String.valueOf(countPaid));
        row.addProperty("countOfUnpaid", String.valueOf(countUnpaid));
        row.addProperty("countOfMaturedUnpaid", String.valueOf(countMaturedUnpaid));
        row.addProperty("totalPaidAmount", String.valueOf(paid));
        row.addProperty("totalUnpaidAmount", String.valueOf(unpaid));
        row.addProperty("totalMaturedUnpaidAmount", String.valueOf(maturedUnpaid));
        row.addProperty("loanRemainder", String.valueOf(unpaid));
        row.addProperty("payNumber", String.valueOf(loan.installments.size()));
        row.addProperty("preAmount", "0");
        row.addProperty("penalty", String.valueOf(loan.penalty));
        row.addProperty("discount", String.valueOf(loan.discount));
        row.addProperty("piece", String.valueOf(piece));
        row.addProperty("unpaid_amount", String.valueOf(current(loan)));
        return row;
    }

    /**
     * A payment's answer: {"first": tracking code, "second": the rows of its report}.
     */
    private JsonObject receipt(String title, String from, Bank.Loan loan, long amount) {
        String code = trackingCode();
        JsonArray rows = new JsonArray();
        log(rows, "TRN_TYPE", title);
        log(rows, "FRM", from);
        log(rows, "LOAN_NUM", loan.loanNumber);
        log(rows, "TO_NAME", loan.owner);
        log(rows, "AMOUNT", String.format(Locale.US, "%,d ریال", amount));
        log(rows, "REF", code);
        JsonObject data = new JsonObject();
        data.addProperty("first", code);
        data.add("second", rows);
        return data;
    }

    private static void log(JsonArray rows, String type, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("value", value);
        rows.add(row);
    }

    private String trackingCode() {
        return String.format(Locale.US, "%06d%04d", random.nextInt(1000000), random.nextInt(10000));
    }

    /**
     * A date as the app's model reads it: {"date": text}.
     */
    private static JsonObject date(String text) {
        JsonObject date = new JsonObject();
        date.addProperty("date", text);
        return date;
    }

    private static String branchName(Bank bank, String code) {
        for (JsonElement branch : bank.data.branches) {
            if (branch.getAsJsonObject().get("code").getAsString().equals(code)) {
                return branch.getAsJsonObject().get("name").getAsString();
            }
        }
        return "شعبه " + code;
    }

    /**
     * Today's Persian date, yyyy/MM/dd, in this machine's time zone, which the app's dates use.
     */
    static String today() {
        return jalali(Calendar.getInstance());
    }

    private static String jalali(Calendar day) {
        int[] date = Bank.toJalali(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%d/%02d/%02d", date[0], date[1], date[2]);
    }

    /**
     * Days from a past Persian date (yyyy/MM/dd) to today.
     */
    static int daysSince(String date) {
        Calendar day = Calendar.getInstance();
        int days = 0;
        while (jalali(day).compareTo(date) > 0) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            days++;
        }
        return days;
    }
}
