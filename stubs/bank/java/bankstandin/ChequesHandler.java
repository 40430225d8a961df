package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Cheques area of the bank stand-in, seeded from chequeBooks of bank.json: the cheque books of
 * the customers' deposits (and of drawers at other branches) and their pages, the Sayyad cheques
 * registered on pages with their holders and the receivers who have yet to accept them, and the
 * customer's bounced (Sama) cheques. Page states use the app's names: USED is a blank page,
 * REGISTER a page a Sayyad cheque was registered on, CASH a cashed one, REJECT a bounced one.
 */
final class ChequesHandler extends Area {

    static final class Person {
        String name;
        String nationalId;
        String personalityType = "ACTUAL";
        String pervasiveId = "";
    }

    /**
     * A Sayyad cheque: status is a SayadChequeStatus name; receivers are waiting to accept it.
     */
    static final class Cheque {
        String status;
        String dueDate;
        String reason;
        List<Person> holders = new ArrayList<>();
        List<Person> receivers = new ArrayList<>();
    }

    static final class Page {
        String serial;
        String sayadId;
        String status;
        long amount;
        /**
         * Persian y/mm/dd of the last change of state.
         */
        String date;
        String registerDate = "";
        String description = "";
        String dueDate = "";
        String bouncedBranch;
        List<String> bouncedReason = new ArrayList<>();
        Cheque cheque;
    }

    static final class Book {
        String customerNumber;
        /**
         * The drawer, for a book of someone who is not a customer here.
         */
        String ownerName;
        String ownerNationalCode;
        String depositNumber;
        String number;
        String issueDate;
        List<Page> pages = new ArrayList<>();
    }

    private final List<Book> books;
    private final SecureRandom random = new SecureRandom();

    ChequesHandler(final Bank bank) {
        super(bank);
        books = new Gson().fromJson(bank.data.chequeBooks, new TypeToken<List<Book>>() {
        }.getType());

        // The customer's cheque books with the count of their pages in each state.
        secured("refreshChequeStack", (body, session) -> {
            JsonArray rows = new JsonArray();
            for (Book book : books) {
                if (book.customerNumber.equals(session.customer.customerNumber)) {
                    rows.add(bookRow(book));
                }
            }
            return rows;
        });

        // The pages of one of the customer's books, under the app's page table column names.
        secured("fetchChequePages", (body, session) -> {
            Book book = ownBook(session, str(body, "depositNumber"), str(body, "bookNumber"));
            JsonArray rows = new JsonArray();
            for (Page page : book.pages) {
                JsonObject row = new JsonObject();
                row.addProperty("number", page.serial);
                row.addProperty("status", page.status);
                row.addProperty("change_status_date", page.date.replace('/', '-'));
                row.addProperty("register_cheque_date", page.registerDate.replace('/', '-'));
                row.addProperty("balance", String.valueOf(page.amount));
                row.addProperty("description", page.description);
                row.addProperty("serial", book.number);
                rows.add(row);
            }
            return rows;
        });

        // Anyone given a Sayyad id may look the cheque up before taking it.
        secured("inquireSayyadCheque", (body, session) -> {
            Page page = registered(str(body, "sayadId"));
            return chequeData(bookOf(page), page);
        });

        // The drawer registers a blank page of one of their books as a cheque to its receivers.
        secured("registerCheque", (body, session) -> {
            JsonObject request = body.getAsJsonObject("cheque");
            Page page = page(str(request, "sayadId"));
            if (page == null || !bookOf(page).customerNumber.equals(session.customer.customerNumber)) {
                throw new Refusal("شناسه صیادی متعلق به برگه‌های دسته چک شما نیست");
            }
            if (page.cheque != null) {
                throw new Refusal("این برگه چک قبلا ثبت شده است");
            }
            if (!"USED".equals(page.status)) {
                throw new Refusal("این برگه چک قابل ثبت نیست");
            }
            long amount = amount(request, "amount");
            JsonElement due = request.getAsJsonObject("dueDate") == null ? null : request.getAsJsonObject("dueDate").get("date");
            if (due == null || due.isJsonNull() || !due.getAsString().matches("\\d{4}/\\d{2}/\\d{2}")) {
                throw new Refusal("تاریخ سررسید چک معتبر نیست");
            }
            List<Person> receivers = new Gson().fromJson(request.get("holders"), new TypeToken<List<Person>>() {
            }.getType());
            if (receivers == null || receivers.isEmpty()) {
                throw new Refusal("گیرنده چک مشخص نشده است");
            }
            Cheque cheque = new Cheque();
            cheque.status = "ISSUING_IS_WAITED";
            cheque.dueDate = due.getAsString();
            cheque.reason = str(body, "reasonTitle");
            cheque.receivers = receivers;
            page.cheque = cheque;
            page.status = "REGISTER";
            page.amount = amount;
            page.date = today();
            page.registerDate = page.date;
            page.description = str(request, "description");
            JsonArray log = new JsonArray();
            log(log, "SAYAD_CHEQUE_OPERATION_TYPE", "ثبت چک صیادی");
            log(log, "SAYAD_CHEQUE_RECORD", page.sayadId);
            log(log, "AMOUNT", String.format(Locale.US, "%,d ریال", amount));
            log(log, "SAYAD_CHEQUE_RECEIVER", names(receivers));
            log(log, "SAYAD_CHEQUE_RECORD_REASON", cheque.reason);
            log(log, "DATE", page.date);
            log(log, "TRACKING_NUMBER", trackingCode());
            return log;
        });

        // A receiver the cheque waits for accepts it (and becomes its holder) or turns it down.
        secured("acceptOrRejectSayyadCheque", (body, session) -> {
            JsonObject request = body.getAsJsonObject("cheque");
            Page page = registered(str(request, "sayadId"));
            Cheque cheque = page.cheque;
            Person receiver = find(cheque.receivers, session.customer.nationalCode);
            if (receiver == null || !cheque.status.endsWith("_IS_WAITED")) {
                throw new Refusal("این چک در انتظار تایید شما نیست");
            }
            boolean accept = "true".equals(str(body, "accept"));
            if (accept) {
                cheque.holders = cheque.receivers;
                cheque.status = "ISSUED";
            } else {
                cheque.status = cheque.holders.isEmpty() ? "CANCELED" : "ISSUED";
            }
            cheque.receivers = new ArrayList<>();
            JsonArray log = new JsonArray();
            log(log, "SAYAD_CHEQUE_ACCEPT_OR_REJECT", accept ? "تایید شد" : "رد شد");
            log(log, "SAYAD_CHEQUE_RECORD", page.sayadId);
            log(log, "SAYAD_CHEQUE_COMMENT", str(body, "comment"));
            log(log, "DATE", today());
            log(log, "TRACKING_NUMBER", trackingCode());
            return log;
        });

        // A holder hands the cheque on; it waits for the new receivers to accept it.
        secured("transferSayyadCheque", (body, session) -> {
            Page page = registered(str(body, "sayadId"));
            Cheque cheque = page.cheque;
            if (find(cheque.holders, session.customer.nationalCode) == null || !"ISSUED".equals(cheque.status)) {
                throw new Refusal("تنها دارنده چک می‌تواند آن را انتقال دهد");
            }
            List<Person> receivers = new ArrayList<>();
            for (String entry : str(body, "receivers").split("\\|")) {
                String[] parts = entry.split("\\*", -1);
                if (parts.length >= 3 && !parts[1].isEmpty()) {
                    Person person = new Person();
                    person.name = parts[0];
                    person.nationalId = parts[1];
                    person.personalityType = parts[2];
                    person.pervasiveId = parts.length > 3 ? parts[3] : "";
                    receivers.add(person);
                }
            }
            if (receivers.isEmpty()) {
                throw new Refusal("گیرنده چک مشخص نشده است");
            }
            cheque.receivers = receivers;
            cheque.status = "TRANSFERING_IS_WAITED";
            String tracking = trackingCode();
            JsonArray log = new JsonArray();
            log(log, "SAYAD_CHEQUE_TRANSFER", page.sayadId);
            log(log, "SAYAD_CHEQUE_HOLDERS", names(cheque.holders));
            log(log, "SAYAD_CHEQUE_RECEIVER", names(receivers));
            log(log, "SAYAD_CHEQUE_TRANSFER_REASON", str(body, "reasonTitle"));
            log(log, "SAYAD_CHEQUE_COMMENT", str(body, "description"));
            log(log, "SAYAD_CHEQUE_TRANSFER_RESULT", "در انتظار تایید گیرنده");
            log(log, "TRACKING_NUMBER", tracking);
            JsonObject answer = new JsonObject();
            answer.addProperty("first", tracking);
            answer.add("second", log);
            return answer;
        });

        // The customer's bounced cheques, as the central bank's registry lists them.
        secured("fetchSamaCheques", (body, session) -> {
            JsonObject person = new JsonObject();
            person.addProperty("name", session.customer.name + " " + session.customer.family);
            person.addProperty("nationalCode", session.customer.nationalCode);
            JsonArray cheques = new JsonArray();
            for (Book book : books) {
                if (!book.customerNumber.equals(session.customer.customerNumber)) {
                    continue;
                }
                for (Page page : book.pages) {
                    if ("REJECT".equals(page.status)) {
                        cheques.add(samaRow(book, page));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("person", person);
            data.add("cheques", cheques);
            return data;
        });
    }

    private JsonObject bookRow(Book book) {
        int pass = 0;
        int reject = 0;
        int permanent = 0;
        int temporary = 0;
        int blank = 0;
        for (Page page : book.pages) {
            switch (page.status) {
                case "CASH":
                case "PAY":
                    pass++;
                    break;
                case "REJECT":
                case "RETURN":
                    reject++;
                    break;
                case "INVALID":
                    permanent++;
                    break;
                case "HOLD":
                case "INTERBANK_BLOCK":
                    temporary++;
                    break;
                case "USED":
                    blank++;
                    break;
                default:
                    break;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("number", book.number);
        row.addProperty("page_count", String.valueOf(book.pages.size()));
        row.addProperty("issue_date", book.issueDate);
        row.addProperty("partial_cash", "0");
        row.addProperty("pass_cheque", String.valueOf(pass));
        row.addProperty("permanent_blocked", String.valueOf(permanent));
        row.addProperty("reject_cheque", String.valueOf(reject));
        row.addProperty("temporary_block", String.valueOf(temporary));
        row.addProperty("unused", String.valueOf(blank));
        row.addProperty("deposite_number", book.depositNumber);
        return row;
    }

    /**
     * The cheque as the Sayyad inquiry gives it. Until its first receivers accept it, the cheque
     * is shown with them as its holders.
     */
    private JsonObject chequeData(Book book, Page page) {
        Cheque cheque = page.cheque;
        Gson gson = new Gson();
        JsonObject data = new JsonObject();
        data.addProperty("sayadId", page.sayadId);
        data.addProperty("serialNumber", page.serial);
        data.addProperty("seriesNumber", book.number);
        data.addProperty("amount", String.valueOf(page.amount));
        data.addProperty("description", page.description);
        String[] due = cheque.dueDate.split("/");
        JsonObject dueDate = new JsonObject();
        dueDate.addProperty("year", Integer.parseInt(due[0]));
        dueDate.addProperty("month", Integer.parseInt(due[1]));
        dueDate.addProperty("day", Integer.parseInt(due[2]));
        data.add("dueDate", dueDate);
        data.addProperty("chequeStatus", cheque.status);
        data.addProperty("chequeType", "NORMAL");
        data.addProperty("chequeMedia", "PAPER");
        data.addProperty("blockStatus", "NOT_BLOCKED");
        data.addProperty("guaranteeStatus", "NO_GUARANTEE");
        data.addProperty("locked", "NOT_LOCKED");
        data.addProperty("currency", "IRR");
        data.addProperty("bankCode", "059");
        data.addProperty("branchCode", book.depositNumber.split("-")[0]);
        data.addProperty("sourceIban", Bank.iban(book.depositNumber));
        Bank.Customer drawer = customer(book.customerNumber);
        data.addProperty("name", drawer != null ? drawer.name + " " + drawer.family : book.ownerName);
        data.addProperty("nationalId", drawer != null ? drawer.nationalCode : book.ownerNationalCode);
        data.addProperty("personalityType", "ACTUAL");
        data.add("holders", gson.toJsonTree(cheque.holders.isEmpty() ? cheque.receivers : cheque.holders));
        data.add("receivers", gson.toJsonTree(cheque.receivers));
        return data;
    }

    private JsonObject samaRow(Book book, Page page) {
        JsonObject row = new JsonObject();
        row.addProperty("idCheque", page.sayadId);
        row.addProperty("serial", page.serial);
        row.addProperty("amount", String.valueOf(page.amount));
        row.addProperty("bouncedAmount", String.valueOf(page.amount));
        row.addProperty("bouncedDate", page.date.replace("/", ""));
        row.addProperty("deadlineDate", page.dueDate.replace("/", ""));
        row.addProperty("branchOrigin", book.depositNumber.split("-")[0]);
        row.addProperty("originBranchName", branchName(book.depositNumber.split("-")[0]));
        row.addProperty("branchBounced", page.bouncedBranch);
        row.addProperty("bouncedBranchName", branchName(page.bouncedBranch));
        row.add("bouncedReason", new Gson().toJsonTree(page.bouncedReason));
        row.addProperty("bankCode", "059");
        row.addProperty("channelKind", "شعبه");
        row.addProperty("currencyCode", "IRR");
        row.addProperty("currencyRate", "1");
        row.addProperty("iban", Bank.iban(book.depositNumber));
        return row;
    }

    private Book ownBook(Bank.Session session, String depositNumber, String number) throws Refusal {
        for (Book book : books) {
            if (book.customerNumber.equals(session.customer.customerNumber) && book.number.equals(number)
                    && book.depositNumber.equals(depositNumber)) {
                return book;
            }
        }
        throw new Refusal("دسته چک یافت نشد");
    }

    private Page page(String sayadId) {
        for (Book book : books) {
            for (Page page : book.pages) {
                if (page.sayadId.equals(sayadId)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * The page a Sayyad cheque of this id was registered on.
     */
    private Page registered(String sayadId) throws Refusal {
        Page page = page(sayadId);
        if (page == null || page.cheque == null) {
            throw new Refusal("چک صیادی با این شناسه یافت نشد");
        }
        return page;
    }

    private Book bookOf(Page page) {
        for (Book book : books) {
            if (book.pages.contains(page)) {
                return book;
            }
        }
        return null;
    }

    private Bank.Customer customer(String customerNumber) {
        for (Bank.Customer customer : bank.data.customers) {
            if (customer.customerNumber.equals(customerNumber)) {
                return customer;
            }
        }
        return null;
    }

    private String branchName(String code) {
        for (JsonElement branch : bank.data.branches) {
            if (branch.getAsJsonObject().get("code").getAsString().equals(code)) {
                return branch.getAsJsonObject().get("name").getAsString();
            }
        }
        return code;
    }

    private static Person find(List<Person> people, String nationalId) {
        for (Person person : people) {
            if (nationalId.equals(person.nationalId)) {
                return person;
            }
        }
        return null;
    }

    private static String names(List<Person> people) {
        StringBuilder out = new StringBuilder();
        for (Person person : people) {
            out.append(out.length() == 0 ? "" : "، ").append(person.name);
        }
        return out.toString();
    }

    private static void log(JsonArray log, String type, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("value", value);
        log.add(row);
    }

    private String trackingCode() {
        return String.format(Locale.US, "%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
    }

    /**
     * Today in Tehran, Persian y/mm/dd.
     */
    private static String today() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        int[] jalali = Bank.toJalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }
}
