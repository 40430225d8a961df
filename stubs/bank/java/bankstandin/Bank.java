package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The bank stand-in's state, held in memory and seeded from stubs/bank/bank.json: customers,
 * deposits, cards, loans and the rest of the data file, the open sessions and the one-time codes
 * sent by SMS (printed to the server log and kept for tests, see BankServer.lastSms).
 */
public final class Bank {

    /**
     * A session lasts until logout or this long without a request.
     */
    static final long SESSION_IDLE_MILLIS = 15 * 60 * 1000;

    public static final class Customer {
        public String username;
        public String password;
        /**
         * "0" normal, "1" the default password the bank issued, "2" an expired password; "1" and
         * "2" make the app ask for a new password after login.
         */
        public String passwordStatus = "0";
        public String mobile;
        public String nationalCode;
        public String customerNumber;
        public String name;
        public String family;
        /**
         * The time of the previous login, yyyy-MM-dd'T'HH:mm:ss; null before the first one.
         */
        public String lastLogin;
        /**
         * Devices that passed the security ticket; a login from another device needs one.
         */
        public Set<String> trustedDevices = new HashSet<>();
    }

    public static final class Deposit {
        public String customerNumber;
        public String number;
        public String type;
        public String group;
        public String currency;
        public String status;
        /**
         * Rials; balance less blocked is what can be spent.
         */
        public long balance;
        public long blocked;
        public String openningBranch;
        public String openningDate;
        /**
         * The deposit's turnover, oldest first.
         */
        public List<Entry> entries = new ArrayList<>();

        public long available() {
            return balance - blocked;
        }
    }

    /**
     * One posting on a deposit: a credit (positive amount) or a debit (negative).
     */
    public static final class Entry {
        public long time;
        public long amount;
        public long balance;
        public String description;
    }

    public static final class Card {
        public String customerNumber;
        public String pan;
        /**
         * The name the card is shown under.
         */
        public String title;
        public String pin;
        public String cvv2;
        /**
         * YYMM of the Persian calendar, as printed on the card.
         */
        public String expireDate;
        public String issueDate;
        public String type;
        /**
         * "active" or "blocked".
         */
        public String status;
        /**
         * The deposit the card draws on; its balance is the card's.
         */
        public String depositNumber;
    }

    public static final class Installment {
        public String payDate;
        public long amount;
        public long paidAmount;
        public long penalty;
    }

    public static final class Loan {
        public String customerNumber;
        public String loanNumber;
        public String cbLoanNumber;
        public String type;
        public String status;
        public long amount;
        public String beginDate;
        public String endDate;
        public long penalty;
        public long discount;
        public String autoPaymentDeposit;
        /**
         * The holder's name, as the bank shows it to whoever pays the loan (LoansHandler).
         */
        public String owner;
        public List<Installment> installments = new ArrayList<>();
    }

    /**
     * An open session of a customer on a device.
     */
    public static final class Session {
        public final String id;
        public final Customer customer;
        public String deviceId;
        /**
         * Opened with a one-time password instead of the account's password.
         */
        public final boolean otp;
        long lastUsed = System.currentTimeMillis();

        Session(String id, Customer customer, String deviceId, boolean otp) {
            this.id = id;
            this.customer = customer;
            this.deviceId = deviceId;
            this.otp = otp;
        }
    }

    /**
     * The data file's shape; the areas without a class of their own keep its raw JSON.
     */
    static final class Data {
        List<Customer> customers = new ArrayList<>();
        List<Deposit> deposits = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Loan> loans = new ArrayList<>();
        JsonArray chequeBooks = new JsonArray();
        JsonArray bills = new JsonArray();
        JsonArray provinces = new JsonArray();
        JsonArray cities = new JsonArray();
        JsonArray branches = new JsonArray();
        JsonArray atms = new JsonArray();
        JsonArray operators = new JsonArray();
        JsonArray packages = new JsonArray();
        JsonArray charities = new JsonArray();
        /**
         * The kinds of deposit that can be opened online (DepositsHandler).
         */
        JsonArray openDeposits = new JsonArray();
        /**
         * Credit cards (CardsHandler), and the card numbers (BINs) of each bank whose cards the
         * card services accept.
         */
        JsonArray creditCards = new JsonArray();
        JsonArray cardServiceBanks = new JsonArray();
        /**
         * The customers' credit dossiers and their statement cycles (LoansHandler).
         */
        JsonArray creditDossiers = new JsonArray();
        /**
         * Transfer limits, reasons and the accounts of other people (TransfersHandler).
         */
        JsonObject transfers = new JsonObject();
        /**
         * The approval inbox's requests and the chat bot's questions and answers (ServicesHandler).
         */
        JsonArray kartabls = new JsonArray();
        JsonArray chatBot = new JsonArray();
    }

    final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Pending one-time codes by purpose and mobile.
     */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> codeFailures = new HashMap<>();
    /**
     * The last SMS text sent to each mobile.
     */
    final Map<String, String> sms = new HashMap<>();
    private final Map<String, String> cardServiceTokens = new HashMap<>();

    Bank(String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
    }

    // --- customers ---

    public synchronized Customer customerByUsername(String username) {
        for (Customer customer : data.customers) {
            if (customer.username.equals(username)) {
                return customer;
            }
        }
        return null;
    }

    synchronized Customer customerByNationalCode(String nationalCode) {
        for (Customer customer : data.customers) {
            if (customer.nationalCode.equals(nationalCode)) {
                return customer;
            }
        }
        return null;
    }

    public synchronized List<Deposit> depositsOf(Customer customer) {
        List<Deposit> list = new ArrayList<>();
        for (Deposit deposit : data.deposits) {
            if (deposit.customerNumber.equals(customer.customerNumber)) {
                list.add(deposit);
            }
        }
        return list;
    }

    public synchronized Deposit deposit(String number) {
        for (Deposit deposit : data.deposits) {
            if (deposit.number.equals(number)) {
                return deposit;
            }
        }
        return null;
    }

    /**
     * Removes a deposit from the bank: a test closes with it the deposit it opened, so that the
     * customer's deposits are those of the data file again.
     */
    public synchronized void dropDeposit(String number) {
        data.deposits.remove(deposit(number));
    }

    public synchronized List<Card> cardsOf(Customer customer) {
        List<Card> list = new ArrayList<>();
        for (Card card : data.cards) {
            if (card.customerNumber.equals(customer.customerNumber)) {
                list.add(card);
            }
        }
        return list;
    }

    public synchronized Card card(String pan) {
        for (Card card : data.cards) {
            if (card.pan.equals(pan)) {
                return card;
            }
        }
        return null;
    }

    public synchronized List<Loan> loansOf(Customer customer) {
        List<Loan> list = new ArrayList<>();
        for (Loan loan : data.loans) {
            if (loan.customerNumber.equals(customer.customerNumber)) {
                list.add(loan);
            }
        }
        return list;
    }

    /**
     * The loan of this number, whoever holds it; null when the bank has none.
     */
    public synchronized Loan loan(String number) {
        for (Loan loan : data.loans) {
            if (loan.loanNumber.equals(number)) {
                return loan;
            }
        }
        return null;
    }

    /**
     * Posts an amount on a deposit (negative for a debit) and records it in its turnover; the
     * caller checks the available balance first.
     */
    public synchronized void post(Deposit deposit, long amount, String description) {
        deposit.balance += amount;
        Entry entry = new Entry();
        entry.time = System.currentTimeMillis();
        entry.amount = amount;
        entry.balance = deposit.balance;
        entry.description = description;
        deposit.entries.add(entry);
    }

    /**
     * The Persian (Jalali) date of a Gregorian one, as {year, month, day}.
     */
    static int[] toJalali(int gy, int gm, int gd) {
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    /**
     * The IBAN of a deposit number a-b-c-d of this bank (code 059), ISO 13616 check digits.
     */
    static String iban(String number) {
        String[] parts = number.split("-");
        String account = String.format(Locale.US, "%05d%03d%08d%03d", Long.parseLong(parts[0]),
                Long.parseLong(parts[1]), Long.parseLong(parts[2]), Long.parseLong(parts[3]));
        int check = 98 - new BigInteger("059" + account + "182700").mod(BigInteger.valueOf(97)).intValue();
        return String.format(Locale.US, "IR%02d059%s", check, account);
    }

    // --- sessions ---

    synchronized Session openSession(Customer customer, String deviceId, boolean otp) {
        Session session = new Session(new BigInteger(130, random).toString(32), customer, deviceId, otp);
        sessions.put(session.id, session);
        return session;
    }

    /**
     * The live session of this id, null when unknown, ended or idle too long.
     */
    synchronized Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            return null;
        }
        if (System.currentTimeMillis() - session.lastUsed > SESSION_IDLE_MILLIS) {
            sessions.remove(id);
            return null;
        }
        session.lastUsed = System.currentTimeMillis();
        return session;
    }

    synchronized void closeSession(Session session) {
        sessions.remove(session.id);
    }

    /**
     * Whether the session of this id is still open.
     */
    public synchronized boolean isOpen(String id) {
        return session(id) != null;
    }

    /**
     * Lets the session of this id stand idle past SESSION_IDLE_MILLIS, as if the app had been left
     * unused that long: its next call is refused as an expired session.
     */
    public synchronized void idleSession(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session != null) {
            session.lastUsed -= SESSION_IDLE_MILLIS + 1;
        }
    }

    // --- one-time codes ---

    /**
     * Sends a new six-digit code for this purpose to the mobile (the server log stands for the
     * SMS centre); a code sent before for the same purpose stops working.
     */
    synchronized String sendCode(String purpose, String mobile) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + mobile, code);
        codeFailures.remove(purpose + ":" + mobile);
        sms.put(mobile, code);
        System.out.println("[bank] SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /**
     * True once for the code last sent; three wrong tries void it.
     */
    synchronized boolean checkCode(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        String expected = codes.get(key);
        if (expected != null && expected.equals(code)) {
            codes.remove(key);
            codeFailures.remove(key);
            return true;
        }
        if (expected != null) {
            int failures = codeFailures.containsKey(key) ? codeFailures.get(key) + 1 : 1;
            codeFailures.put(key, failures);
            if (failures >= 3) {
                codes.remove(key);
            }
        }
        return false;
    }

    /**
     * A payment made through the card services (a toll, a fine), which the card services can
     * later be asked about by its bill id and reference id.
     */
    public static final class CardServicePayment {
        public String billId;
        public String refId;
        public long amount;
        public long time;
    }

    private final List<CardServicePayment> cardServicePayments = new ArrayList<>();

    /**
     * Keeps a card-service payment for inquireCardServicePayment (called by the area that pays).
     */
    public synchronized void recordCardServicePayment(String billId, String refId, long amount) {
        CardServicePayment payment = new CardServicePayment();
        payment.billId = billId;
        payment.refId = refId;
        payment.amount = amount;
        payment.time = System.currentTimeMillis();
        cardServicePayments.add(payment);
    }

    /**
     * The card-service payment of this bill id and reference id, null when none was made.
     */
    synchronized CardServicePayment cardServicePayment(String billId, String refId) {
        for (CardServicePayment payment : cardServicePayments) {
            if (payment.billId.equals(billId) && payment.refId.equals(refId)) {
                return payment;
            }
        }
        return null;
    }

    synchronized String issueCardServiceToken(String mobile) {
        String token = new BigInteger(130, random).toString(32);
        cardServiceTokens.put(token, mobile);
        return token;
    }

    /**
     * The mobile a card-service token was issued to, null for an unknown token.
     */
    public synchronized String cardServiceMobile(String token) {
        return token == null ? null : cardServiceTokens.get(token);
    }
}
