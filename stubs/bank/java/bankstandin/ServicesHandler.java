/*
 * Simulates a bank's services API by registering request handlers (secured or open) in its
 * constructor, with its state held in memory: requests from the loaded bank data, and per-customer
 * contacts, details, comments, chats and reminder days. An approval request in WAITING_OR_CREATED
 * becomes DENIED on any refusal, or APPROVED once every APPROVER signer has approved. Its EXECUTOR
 * then makes it SUCCESSFUL, with money posted through the bank, or CANCELLED. Branch and ATM
 * lookups filter the data file, and nearby places are those within NEAR_METRES by great-circle
 * distance, nearest first. The public accessors lock on the bank, and current() returns the last
 * instance constructed.
 */
package bankstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Services area of the bank stand-in: the approval inbox (kartabl) seeded from kartabls of
 * bank.json, the customers' contacts and their details, provinces, cities, branches and ATMs
 * (the nearest ones computed from a location), the chat bot answering from chatBot of bank.json,
 * comments to the branches and their replies, and the loan reminder days.
 */
public final class ServicesHandler extends Area {

    /**
     * Branches and ATMs this far (metres) from a location count as near it.
     */
    static final double NEAR_METRES = 10000;

    private static ServicesHandler current;

    /**
     * A signer of a kartabl request; customerNumber tells which customer the user is.
     */
    static final class User {
        String userId;
        String customerNumber;
        String name;
        String role;
        String gender;
        String lastAction;
        String lastActionDate;
        String lastActionNote;
    }

    /**
     * A request waiting in the approval inbox; status and serviceName use the app's names.
     */
    static final class Kartabl {
        int id;
        String serviceName;
        String description;
        String status;
        String sourceDeposit;
        String destinationDeposit;
        String destinationIbanNumber;
        long amount;
        String currency;
        String sourceComment;
        String destinationComment;
        String sayadId;
        JsonObject receiver;
        JsonArray receivers;
        JsonObject transaction;
        String creationDate;
        String expirationDate;
        String lastStatusChangeDate;
        List<User> users = new ArrayList<>();
    }

    static final class Contact {
        String uid;
        String name;
        String family;
        String email;
        String phone;
    }

    static final class Detail {
        String contactId;
        String uid;
        String type;
        String value;
        String title;
        String description;
    }

    /**
     * A comment sent to a branch; reply stays null until the branch answers it.
     */
    static final class Comment {
        String code;
        String name;
        String mobile;
        int branchCode;
        String description;
        String reply;
    }

    /**
     * A chat with the bot: its last answer and the rating given to it.
     */
    public static final class Chat {
        public String lastQuestion;
        public String lastAnswer;
        public String score;
        public String comment;
    }

    private final List<Kartabl> kartabls;
    private final Map<String, List<Contact>> contacts = new HashMap<>();
    private final Map<String, List<Detail>> details = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Chat> chats = new HashMap<>();
    /**
     * The days before an installment's due date the customers want to be reminded, by customer
     * number.
     */
    private final Map<String, Integer> reminderDays = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    ServicesHandler(final Bank bank) {
        super(bank);
        kartabls = new Gson().fromJson(bank.data.kartabls, new TypeToken<List<Kartabl>>() {
        }.getType());
        synchronized (ServicesHandler.class) {
            current = this;
        }

        // --- approval inbox ---

        // One page of the customer's requests of a tab ("4" waiting, "3" approved, "2" refused):
        // first the tab's count, second the page's rows, fields joined by '*' and rows by '|'.
        secured("getKartabls", (body, session) -> {
            List<String> statuses = tabStatuses(str(body, "filter"));
            List<Kartabl> found = new ArrayList<>();
            for (Kartabl kartabl : kartabls) {
                if (statuses.contains(kartabl.status) && signer(kartabl, session, null) != null) {
                    found.add(kartabl);
                }
            }
            Collections.sort(found, (a, b) -> b.id - a.id);
            int size = number(body, "pageSize", 10);
            int page = number(body, "pageNumber", 0);
            StringBuilder rows = new StringBuilder();
            for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) {
                Kartabl k = found.get(i);
                rows.append(rows.length() == 0 ? "" : "|").append(k.id).append('*').append(k.serviceName).append('*')
                        .append(k.description).append('*').append(k.status).append('*').append(k.sourceDeposit)
                        .append('*').append(k.creationDate).append('*').append(k.expirationDate);
            }
            JsonObject data = new JsonObject();
            data.addProperty("first", String.valueOf(found.size()));
            data.addProperty("second", rows.toString());
            return data;
        });

        secured("getKartablDetails", (body, session) -> details(kartabl(body, session), session));

        secured("approveKartabl", (body, session) -> {
            Kartabl kartabl = kartabl(body, session);
            if (!"WAITING_OR_CREATED".equals(kartabl.status)) {
                throw new Refusal("این درخواست در انتظار تأیید نیست");
            }
            User approver = signer(kartabl, session, "APPROVER");
            if (approver == null || !"NO_ACTION".equals(approver.lastAction)) {
                throw new Refusal("تأیید این درخواست با شما نیست");
            }
            boolean approve = bool(body, "approve");
            String comment = str(body, "comment").trim();
            if (!approve && comment.isEmpty()) {
                throw new Refusal("دلیل رد درخواست را در یادداشت بنویسید");
            }
            act(approver, approve ? "APPROVE" : "DENY", comment);
            boolean allApproved = true;
            for (User user : kartabl.users) {
                allApproved &= !"APPROVER".equals(user.role) || "APPROVE".equals(user.lastAction);
            }
            if (!approve || allApproved) {
                kartabl.status = approve ? "APPROVED" : "DENIED";
                kartabl.lastStatusChangeDate = today();
            }
            return report(kartabl, approve ? "تأیید درخواست" : "رد درخواست", comment, false);
        });

        // Executes an approved request (execute true), moving its money, or cancels it.
        secured("executeKartabl", (body, session) -> {
            Kartabl kartabl = kartabl(body, session);
            if (!"APPROVED".equals(kartabl.status)) {
                throw new Refusal("این درخواست هنوز تأیید نشده است");
            }
            User executor = signer(kartabl, session, "EXECUTOR");
            if (executor == null || !"NO_ACTION".equals(executor.lastAction)) {
                throw new Refusal("اجرای این درخواست با شما نیست");
            }
            boolean execute = bool(body, "execute");
            String comment = str(body, "comment").trim();
            if (execute) {
                execute(kartabl);
            }
            act(executor, execute ? "EXECUTE" : "CANCEL", comment);
            kartabl.status = execute ? "SUCCESSFUL" : "CANCELLED";
            kartabl.lastStatusChangeDate = today();
            return report(kartabl, execute ? "اجرای درخواست" : "لغو درخواست", comment, execute);
        });

        // --- contacts ---

        secured("syncContacts", (body, session) -> {
            Gson gson = new Gson();
            JsonObject data = new JsonObject();
            data.add("contacts", gson.toJsonTree(contactsOf(session.customer.customerNumber)));
            data.add("details", gson.toJsonTree(detailsOf(session.customer.customerNumber)));
            return data;
        });

        // Adds a contact ("-1" as id) or edits one; answers its id.
        secured("addContact", (body, session) -> {
            String name = str(body, "name").trim();
            if (name.isEmpty()) {
                throw new Refusal("نام مخاطب را وارد کنید");
            }
            List<Contact> list = contactsOf(session.customer.customerNumber);
            Contact contact;
            if ("-1".equals(str(body, "id"))) {
                if (list.size() >= 1000) {
                    throw new Refusal("تعداد مخاطبین به حداکثر رسیده است");
                }
                contact = new Contact();
                contact.uid = String.valueOf(nextId++);
                list.add(contact);
            } else {
                contact = contact(session, str(body, "id"));
            }
            contact.name = name;
            contact.family = str(body, "family").trim();
            contact.email = str(body, "email").trim();
            contact.phone = str(body, "phone").trim();
            return contact.uid;
        });

        // Adds a card, deposit, IBAN, loan or mobile to a contact ("-1" as id) or edits one.
        secured("addContactDetail", (body, session) -> {
            Contact contact = contact(session, str(body, "contactId"));
            String type = str(body, "type");
            // A card of the card services is a card like any other.
            if (type.equals("CARDSERVICE_CARD")) {
                type = "CARD";
            }
            String value = str(body, "value").trim();
            checkDetail(type, value);
            List<Detail> list = detailsOf(session.customer.customerNumber);
            Detail detail = null;
            int count = 0;
            for (Detail d : list) {
                if (d.contactId.equals(contact.uid)) {
                    count++;
                    if (d.uid.equals(str(body, "id"))) {
                        detail = d;
                    } else if (d.value.equals(value)) {
                        throw new Refusal("این اطلاعات قبلا برای این مخاطب ثبت شده است");
                    }
                }
            }
            if ("-1".equals(str(body, "id"))) {
                if (count >= 20) {
                    throw new Refusal("حداکثر ۲۰ اطلاعات برای هر مخاطب ثبت می‌شود");
                }
                detail = new Detail();
                detail.contactId = contact.uid;
                detail.uid = String.valueOf(nextId++);
                list.add(detail);
            } else if (detail == null) {
                throw new Refusal("اطلاعات مخاطب یافت نشد");
            }
            detail.type = type;
            detail.value = value;
            detail.title = str(body, "title").trim();
            detail.description = str(body, "description").trim();
            return detail.uid;
        });

        secured("deleteContact", (body, session) -> {
            Contact contact = contact(session, str(body, "contactId"));
            contactsOf(session.customer.customerNumber).remove(contact);
            detailsOf(session.customer.customerNumber).removeIf(d -> d.contactId.equals(contact.uid));
            return null;
        });

        secured("deleteContactDetail", (body, session) -> {
            Contact contact = contact(session, str(body, "contactId"));
            boolean removed = detailsOf(session.customer.customerNumber)
                    .removeIf(d -> d.contactId.equals(contact.uid) && d.uid.equals(str(body, "id")));
            if (!removed) {
                throw new Refusal("اطلاعات مخاطب یافت نشد");
            }
            return null;
        });

        // --- branches and ATMs ---

        open("getProvinces", (body, session) -> answer(bank.data.provinces));

        open("getCities", (body, session) -> {
            int province = id(body);
            if (find(bank.data.provinces, province) == null) {
                throw new Refusal("استان یافت نشد");
            }
            JsonArray cities = new JsonArray();
            for (JsonElement city : bank.data.cities) {
                if (city.getAsJsonObject().get("stateId").getAsInt() == province) {
                    cities.add(city);
                }
            }
            JsonObject data = new JsonObject();
            data.add("cities", cities);
            return answer(data);
        });

        // A city's branches, ATMs and cashless points.
        open("getBranches", (body, session) -> {
            int city = id(body);
            if (find(bank.data.cities, city) == null) {
                throw new Refusal("شهر یافت نشد");
            }
            JsonArray branches = new JsonArray();
            for (JsonElement branch : bank.data.branches) {
                if (branch.getAsJsonObject().get("cityId").getAsInt() == city) {
                    branches.add(branch(branch.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("branches", branches);
            data.add("atms", atms(city, false));
            data.add("cashlesses", atms(city, true));
            return answer(data);
        });

        open("getNearestBranches", (body, session) -> {
            double[] at = location(body);
            JsonArray near = new JsonArray();
            for (JsonObject branch : nearest(bank.data.branches, at)) {
                near.add(branch(branch));
            }
            return answer(near);
        });

        open("getAtms", (body, session) -> answer(nearestAtms(location(body), false)));

        open("getCashlessAtms", (body, session) -> answer(nearestAtms(location(body), true)));

        // --- chat bot ---

        // A chat with the bot before login.
        open("getMainSessionId", (body, session) -> new BigInteger(130, random).toString(32));

        // Answers from the question-and-answer entry whose keywords the question holds most; the
        // other questions follow as suggestions. With no entry, the answer lists the questions.
        open("sendMessage", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            String question = str(request, "userQuestion").trim();
            if (question.isEmpty()) {
                throw new Refusal("پرسش خود را بنویسید");
            }
            JsonObject best = null;
            int bestHits = 0;
            List<String> questions = new ArrayList<>();
            for (JsonElement e : bank.data.chatBot) {
                JsonObject entry = e.getAsJsonObject();
                questions.add(str(entry, "question"));
                int hits = 0;
                for (JsonElement keyword : entry.getAsJsonArray("keywords")) {
                    hits += question.contains(keyword.getAsString()) ? 1 : 0;
                }
                if (hits > bestHits) {
                    best = entry;
                    bestHits = hits;
                }
            }
            String answer = best != null ? str(best, "answer")
                    : "پاسخ پرسش شما یافت نشد. می‌توانید درباره این موضوعات بپرسید: " + String.join("، ", questions);
            Chat chat = chat(str(request, "phoneNumber"));
            chat.lastQuestion = question;
            chat.lastAnswer = answer;
            JsonArray msg = new JsonArray();
            msg.add(message(answer));
            for (String suggestion : questions) {
                if (best == null || !suggestion.equals(str(best, "question"))) {
                    msg.add(message(suggestion));
                }
            }
            JsonObject content = new JsonObject();
            content.addProperty("code", "0");
            content.add("msg", msg);
            JsonObject data = new JsonObject();
            data.addProperty("status", "OK");
            data.add("body", content);
            return data;
        });

        // Rates the bot's last answer in the chat, from one to five.
        open("sendRating", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            Chat chat = chats.get(str(request, "phoneNumber"));
            if (chat == null || chat.lastAnswer == null) {
                throw new Refusal("هنوز پرسشی مطرح نشده است");
            }
            float score;
            try {
                score = Float.parseFloat(str(request, "score"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            if (score < 1 || score > 5) {
                throw new Refusal("امتیاز باید از یک تا پنج باشد");
            }
            chat.score = str(request, "score");
            chat.comment = str(request, "comment");
            return null;
        });

        // --- comments ---

        // Keeps a comment to a branch and answers its tracking code.
        open("sendComment", (body, session) -> {
            JsonObject bean = body.getAsJsonObject("comment");
            Comment comment = new Comment();
            comment.name = str(bean, "name").trim();
            comment.mobile = str(bean, "mobile");
            comment.description = str(bean, "description").trim();
            if (comment.name.length() < 2) {
                throw new Refusal("نام و نام خانوادگی را وارد کنید");
            }
            if (!comment.mobile.matches("09\\d{9}")) {
                throw new Refusal("شماره موبایل معتبر نیست");
            }
            String code = str(bean, "branchCode");
            JsonObject branch = code.matches("\\d{1,6}") ? findBranchByCode(Integer.parseInt(code)) : null;
            if (branch == null) {
                throw new Refusal("کد شعبه معتبر نیست");
            }
            if (comment.description.length() < 30) {
                throw new Refusal("متن نظر کوتاه است");
            }
            comment.branchCode = Integer.parseInt(code);
            comment.code = String.valueOf(100000 + comments.size() + 1);
            comments.add(comment);
            return comment.code;
        });

        // The branch's reply to a comment, by the mobile and tracking code it was sent with.
        open("getCommentReply", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            for (Comment comment : comments) {
                if (comment.code.equals(str(request, "code")) && comment.mobile.equals(str(request, "mobile"))) {
                    if (comment.reply == null) {
                        throw new Refusal("نظر شما در حال بررسی است");
                    }
                    return comment.reply;
                }
            }
            throw new Refusal("نظری با این شماره پیگیری یافت نشد");
        });

        // --- settings ---

        secured("setReminderDays", (body, session) -> {
            int days = number(body, "days", -1);
            if (days < 0 || days > 30) {
                throw new Refusal("تعداد روزهای یادآوری معتبر نیست");
            }
            reminderDays.put(session.customer.customerNumber, days);
            return null;
        });
    }

    /**
     * The running stand-in's services area, for tests.
     */
    public static synchronized ServicesHandler current() {
        return current;
    }

    /**
     * The branch answers a comment (the bank's staff, in tests).
     */
    public void replyToComment(String code, String reply) {
        synchronized (bank) {
            for (Comment comment : comments) {
                if (comment.code.equals(code)) {
                    comment.reply = reply;
                }
            }
        }
    }

    /**
     * The chats with the bot so far.
     */
    public List<Chat> chats() {
        synchronized (bank) {
            return new ArrayList<>(chats.values());
        }
    }

    /**
     * A customer's contacts as {name, family, and "type:value" of each detail}.
     */
    public List<List<String>> contactsOf(Bank.Customer customer) {
        synchronized (bank) {
            List<List<String>> list = new ArrayList<>();
            for (Contact contact : contactsOf(customer.customerNumber)) {
                List<String> row = new ArrayList<>();
                row.add(contact.name);
                row.add(contact.family);
                for (Detail detail : detailsOf(customer.customerNumber)) {
                    if (detail.contactId.equals(contact.uid)) {
                        row.add(detail.type + ":" + detail.value);
                    }
                }
                list.add(row);
            }
            return list;
        }
    }

    /**
     * The status of a kartabl request (a KartablStatus name).
     */
    public String kartablStatus(int id) {
        synchronized (bank) {
            for (Kartabl kartabl : kartabls) {
                if (kartabl.id == id) {
                    return kartabl.status;
                }
            }
            return null;
        }
    }

    /**
     * The reminder days the customer set, null when none.
     */
    public Integer reminderDaysOf(Bank.Customer customer) {
        synchronized (bank) {
            return reminderDays.get(customer.customerNumber);
        }
    }

    // --- approval inbox ---

    private static List<String> tabStatuses(String filter) throws Refusal {
        switch (filter) {
            case "4":
                return Collections.singletonList("WAITING_OR_CREATED");
            case "3":
                List<String> approved = new ArrayList<>();
                Collections.addAll(approved, "APPROVED", "EXECUTE_ORDERED", "IN_PROGRESS", "SUCCESSFUL", "UNSUCCESSFUL");
                return approved;
            case "2":
                List<String> refused = new ArrayList<>();
                Collections.addAll(refused, "DENIED", "CANCELLED", "EXPIRED");
                return refused;
            default:
                throw new Refusal("نوع کارپوشه معتبر نیست");
        }
    }

    /**
     * The customer's signing place in the request with this role (any role for null), null when
     * the customer has none.
     */
    private static User signer(Kartabl kartabl, Bank.Session session, String role) {
        for (User user : kartabl.users) {
            if (user.customerNumber.equals(session.customer.customerNumber) && (role == null || role.equals(user.role))) {
                return user;
            }
        }
        return null;
    }

    private Kartabl kartabl(JsonObject body, Bank.Session session) throws Refusal {
        for (Kartabl kartabl : kartabls) {
            if (String.valueOf(kartabl.id).equals(str(body, "id")) && signer(kartabl, session, null) != null) {
                return kartabl;
            }
        }
        throw new Refusal("درخواست یافت نشد");
    }

    private static void act(User user, String action, String note) {
        user.lastAction = action;
        user.lastActionDate = today();
        user.lastActionNote = note;
    }

    private static JsonObject date(String date) {
        if (date == null) {
            return null;
        }
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("date", date);
        return wrapped;
    }

    private static JsonObject details(Kartabl kartabl, Bank.Session session) {
        JsonObject service = new JsonObject();
        service.addProperty("description", kartabl.description);
        service.addProperty("sayadId", kartabl.sayadId);
        service.addProperty("amount", String.valueOf(kartabl.amount));
        service.addProperty("cif", kartabl.sourceDeposit.split("-")[0]);
        service.addProperty("sourceDeposit", kartabl.sourceDeposit);
        service.addProperty("sourceDepositNumber", kartabl.sourceDeposit);
        service.addProperty("sourceComment", kartabl.sourceComment);
        service.addProperty("destinationDeposit", kartabl.destinationDeposit);
        service.addProperty("destinationIbanNumber", kartabl.destinationIbanNumber);
        service.addProperty("destinationComment", kartabl.destinationComment);
        service.add("receiver", kartabl.receiver);
        service.add("transaction", kartabl.transaction);
        service.add("receivers", kartabl.receivers);

        JsonArray users = new JsonArray();
        for (User user : kartabl.users) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", user.userId);
            row.addProperty("activeUser", user.customerNumber.equals(session.customer.customerNumber));
            row.addProperty("name", user.name);
            row.addProperty("role", user.role);
            row.addProperty("gender", user.gender);
            row.add("lastActionDate", date(user.lastActionDate));
            row.addProperty("lastAction", user.lastAction);
            row.addProperty("lastActionNote", user.lastActionNote);
            users.add(row);
        }
        User approver = signer(kartabl, session, "APPROVER");
        User executor = signer(kartabl, session, "EXECUTOR");
        boolean approvable = "WAITING_OR_CREATED".equals(kartabl.status) && approver != null && "NO_ACTION".equals(approver.lastAction);
        boolean executable = "APPROVED".equals(kartabl.status) && executor != null && "NO_ACTION".equals(executor.lastAction);

        JsonObject data = new JsonObject();
        data.addProperty("kartablId", String.valueOf(kartabl.id));
        data.addProperty("description", kartabl.description);
        data.add("lastStatusChangeDate", date(kartabl.lastStatusChangeDate != null ? kartabl.lastStatusChangeDate : kartabl.creationDate));
        data.addProperty("serviceName", kartabl.serviceName);
        data.addProperty("serviceDetail", service.toString());
        data.addProperty("amount", String.valueOf(kartabl.amount));
        data.addProperty("currency", kartabl.currency);
        data.addProperty("sourceDeposit", kartabl.sourceDeposit);
        data.add("kartablUserBeans", users);
        data.addProperty("editable", false);
        data.addProperty("executable", executable);
        data.addProperty("approvable", approvable);
        data.addProperty("userAssignable", false);
        data.addProperty("userRemovable", false);
        // The executor may cancel an approved request instead of executing it.
        data.addProperty("cancellable", executable);
        data.addProperty("status", kartabl.status);
        data.add("creationDate", date(kartabl.creationDate));
        data.add("expirationDate", date(kartabl.expirationDate));
        return data;
    }

    /**
     * Moves the request's money: out of its source deposit, and into the destination deposit
     * when that is one of the bank's.
     */
    private void execute(Kartabl kartabl) throws Refusal {
        if ("ISSUE_SAYAD_CHEQUE".equals(kartabl.serviceName)) {
            return;
        }
        Bank.Deposit source = bank.deposit(kartabl.sourceDeposit);
        if (source == null || !"OPEN".equals(source.status)) {
            throw new Refusal("سپرده مبدا فعال نیست");
        }
        if (source.available() < kartabl.amount) {
            throw new Refusal("موجودی سپرده کافی نیست");
        }
        bank.post(source, -kartabl.amount, "اجرای درخواست کارپوشه " + kartabl.id);
        Bank.Deposit destination = kartabl.destinationDeposit == null ? null : bank.deposit(kartabl.destinationDeposit);
        if (destination != null) {
            bank.post(destination, kartabl.amount, "واریز درخواست کارپوشه " + kartabl.id);
        }
    }

    private JsonArray report(Kartabl kartabl, String operation, String note, boolean withAmount) {
        JsonArray log = new JsonArray();
        log(log, "KARPOOSHEH_OPERATION_TYPE", operation);
        log(log, "KARPOOSHEH_ID", String.valueOf(kartabl.id));
        log(log, "KARPOOSHEH_TYPE", serviceLabel(kartabl.serviceName));
        if (withAmount) {
            log(log, "AMOUNT", String.format(Locale.US, "%,d ریال", kartabl.amount));
        }
        log(log, "KARPOOSHEH_STATUS", statusLabel(kartabl.status));
        if (!note.isEmpty()) {
            log(log, "KARPOOSHEH_NOTE", note);
        }
        Calendar now = Calendar.getInstance();
        log(log, "DATE", today());
        log(log, "TIME", String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        log(log, "TRACKING_NUMBER", String.format(Locale.US, "%08d", random.nextInt(100000000)));
        return log;
    }

    private static void log(JsonArray log, String type, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("value", value);
        log.add(row);
    }

    private static String serviceLabel(String name) {
        switch (name) {
            case "NORMAL_TRANSFER":
                return "انتقال وجه عادی";
            case "AUTO_TRANSFER":
                return "انتقال وجه مستمر";
            case "ACH_NORMAL_TRANSFER":
                return "انتقال وجه پایا";
            case "ACH_AUTO_TRANSFER":
                return "انتقال وجه مستمر پایا";
            case "RTGS_TRANSFER":
                return "انتقال وجه ساتنا";
            default:
                return "ثبت چک صیادی";
        }
    }

    private static String statusLabel(String status) {
        switch (status) {
            case "APPROVED":
                return "تایید شده";
            case "DENIED":
                return "رد شده";
            case "CANCELLED":
                return "لغو شده";
            case "SUCCESSFUL":
                return "انجام موفق";
            default:
                return "منتظر تایید";
        }
    }

    /**
     * Today's Persian date, yyyy/mm/dd.
     */
    private static String today() {
        Calendar now = Calendar.getInstance();
        int[] jalali = Bank.toJalali(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    /**
     * A whole number posted as text, the given default when absent or not a number.
     */
    private static int number(JsonObject body, String name, int otherwise) {
        try {
            return Integer.parseInt(str(body, name).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // --- contacts ---

    private List<Contact> contactsOf(String customerNumber) {
        return contacts.computeIfAbsent(customerNumber, k -> new ArrayList<>());
    }

    private List<Detail> detailsOf(String customerNumber) {
        return details.computeIfAbsent(customerNumber, k -> new ArrayList<>());
    }

    private Contact contact(Bank.Session session, String uid) throws Refusal {
        for (Contact contact : contactsOf(session.customer.customerNumber)) {
            if (contact.uid.equals(uid)) {
                return contact;
            }
        }
        throw new Refusal("مخاطب یافت نشد");
    }

    /**
     * Refuses a detail whose value is not a number of its kind.
     */
    private static void checkDetail(String type, String value) throws Refusal {
        switch (type) {
            case "MOBILE":
                if (!value.matches("09\\d{9}")) {
                    throw new Refusal("شماره موبایل معتبر نیست");
                }
                break;
            case "CARD":
                if (!value.matches("\\d{16}") || !luhn(value)) {
                    throw new Refusal("شماره کارت معتبر نیست");
                }
                break;
            case "IBAN":
                if (!value.matches("IR\\d{24}")
                        || new BigInteger(value.substring(4) + "1827" + value.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue() != 1) {
                    throw new Refusal("شماره شبا معتبر نیست");
                }
                break;
            case "DEPOSIT":
                if (!value.matches("\\d+(-\\d+)*")) {
                    throw new Refusal("شماره سپرده معتبر نیست");
                }
                break;
            case "LOAN":
                if (!value.matches("\\d+([-.]\\d+)*")) {
                    throw new Refusal("شماره تسهیلات معتبر نیست");
                }
                break;
            default:
                throw new Refusal("نوع اطلاعات مخاطب معتبر نیست");
        }
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // --- branches and ATMs ---

    /**
     * The answer of the branch services: {responseCode, message, data}.
     */
    private static JsonObject answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", 0);
        answer.addProperty("message", "");
        answer.add("data", data);
        return answer;
    }

    private static int id(JsonObject body) throws Refusal {
        JsonObject request = body.getAsJsonObject("request");
        if (request == null || !request.has("id")) {
            throw new Refusal("موردی انتخاب نشده است");
        }
        return request.get("id").getAsInt();
    }

    private static JsonObject find(JsonArray rows, int id) {
        for (JsonElement row : rows) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findBranchByCode(int code) {
        for (JsonElement row : bank.data.branches) {
            if (row.getAsJsonObject().get("code").getAsInt() == code) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A branch of the data file as the app reads one.
     */
    private static JsonObject branch(JsonObject seed) {
        JsonObject branch = new JsonObject();
        for (String name : new String[]{"id", "code", "name", "address", "managerName", "telephone", "fax",
                "telephoneBank", "activity", "cityId", "zoneTitle"}) {
            branch.add(name, seed.get(name));
        }
        branch.addProperty("latitude", seed.get("latitude").getAsDouble());
        branch.addProperty("longitude", seed.get("longitude").getAsDouble());
        branch.addProperty("postalCode", seed.get("postalCode").getAsString());
        branch.addProperty("hasAniCard", seed.get("hasAniCard").getAsInt() == 1);
        branch.addProperty("hasQueueSystem", seed.get("hasQueueSystem").getAsInt() == 1);
        return branch;
    }

    /**
     * An ATM (or cashless point) of the data file as the app reads one.
     */
    private JsonObject atm(JsonObject seed) {
        JsonObject atm = new JsonObject();
        for (String name : new String[]{"id", "name", "deviceCode", "status", "address", "cityId"}) {
            atm.add(name, seed.get(name));
        }
        atm.addProperty("isCashless", seed.get("cashless").getAsBoolean());
        atm.addProperty("branchId", findBranchByCode(seed.get("branchCode").getAsInt()).get("id").getAsInt());
        atm.addProperty("latitude", seed.get("latitude").getAsDouble());
        atm.addProperty("longitude", seed.get("longitude").getAsDouble());
        return atm;
    }

    private JsonArray atms(int city, boolean cashless) {
        JsonArray atms = new JsonArray();
        for (JsonElement row : bank.data.atms) {
            JsonObject seed = row.getAsJsonObject();
            if (seed.get("cityId").getAsInt() == city && seed.get("cashless").getAsBoolean() == cashless) {
                atms.add(atm(seed));
            }
        }
        return atms;
    }

    private JsonArray nearestAtms(double[] at, boolean cashless) {
        JsonArray kind = new JsonArray();
        for (JsonElement row : bank.data.atms) {
            if (row.getAsJsonObject().get("cashless").getAsBoolean() == cashless) {
                kind.add(row);
            }
        }
        JsonArray near = new JsonArray();
        for (JsonObject seed : nearest(kind, at)) {
            near.add(atm(seed));
        }
        return near;
    }

    /**
     * The latitude and longitude of the request, in degrees.
     */
    private static double[] location(JsonObject body) throws Refusal {
        JsonObject request = body.getAsJsonObject("request");
        try {
            double[] at = {Double.parseDouble(str(request, "latitude")), Double.parseDouble(str(request, "longitude"))};
            if (Math.abs(at[0]) <= 90 && Math.abs(at[1]) <= 180) {
                return at;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // refused below
        }
        throw new Refusal("موقعیت مکانی معتبر نیست");
    }

    /**
     * The rows within NEAR_METRES of the location, nearest first.
     */
    private static List<JsonObject> nearest(JsonArray rows, double[] at) {
        final Map<JsonObject, Double> distances = new HashMap<>();
        for (JsonElement row : rows) {
            JsonObject place = row.getAsJsonObject();
            double distance = distance(at[0], at[1], place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (distance <= NEAR_METRES) {
                distances.put(place, distance);
            }
        }
        List<JsonObject> near = new ArrayList<>(distances.keySet());
        near.sort(Comparator.comparing(distances::get));
        return near;
    }

    /**
     * The great-circle distance in metres between two points given in degrees.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // --- chat bot ---

    private Chat chat(String id) {
        return chats.computeIfAbsent(id, k -> new Chat());
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("data", text);
        return message;
    }

}
