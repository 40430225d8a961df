package com.ellevio.mobilebanksina;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ellevio.mobilebanksina.activity.LoginActivity;
import com.ellevio.mobilebanksina.exception.ConnectionException;
import com.ellevio.mobilebanksina.model.AutoPayaTransferRequestBean;
import com.ellevio.mobilebanksina.model.AutoTransferType;
import com.ellevio.mobilebanksina.model.BillInfo;
import com.ellevio.mobilebanksina.model.BranchRequestBean;
import com.ellevio.mobilebanksina.model.CardNumbersBean;
import com.ellevio.mobilebanksina.model.CardOrDepOwnerBean;
import com.ellevio.mobilebanksina.model.CardServiceBillPayBean;
import com.ellevio.mobilebanksina.model.CardServiceBlockCardBean;
import com.ellevio.mobilebanksina.model.CardServiceBuyDataBean;
import com.ellevio.mobilebanksina.model.CardServiceCardOwnerBean;
import com.ellevio.mobilebanksina.model.CardServiceCardToCardBean;
import com.ellevio.mobilebanksina.model.CardServiceChargeTopupBean;
import com.ellevio.mobilebanksina.model.CardServiceCharityPayBean;
import com.ellevio.mobilebanksina.model.CardServiceGetCharityBean;
import com.ellevio.mobilebanksina.model.CardServiceGetTokenBean;
import com.ellevio.mobilebanksina.model.CardServiceLoanOwnerBean;
import com.ellevio.mobilebanksina.model.CardServiceLoanPayBean;
import com.ellevio.mobilebanksina.model.CardServicePayWayChargeWithIdBean;
import com.ellevio.mobilebanksina.model.CardServicePaymentInquiry;
import com.ellevio.mobilebanksina.model.CardServicePaymentInquiryBean;
import com.ellevio.mobilebanksina.model.CardServicePlateBean;
import com.ellevio.mobilebanksina.model.CardServiceRegisterBean;
import com.ellevio.mobilebanksina.model.ChargeInfoBean;
import com.ellevio.mobilebanksina.model.CharityChildBean;
import com.ellevio.mobilebanksina.model.CharityInfoBean;
import com.ellevio.mobilebanksina.model.ChatBotRatingRequestBean;
import com.ellevio.mobilebanksina.model.ChatBotRequestBean;
import com.ellevio.mobilebanksina.model.CommentBean;
import com.ellevio.mobilebanksina.model.CommentReplyBean;
import com.ellevio.mobilebanksina.model.CreditCardStatementResponse;
import com.ellevio.mobilebanksina.model.CreditDossiersDetailsResponse;
import com.ellevio.mobilebanksina.model.CreditDossiersListResponse;
import com.ellevio.mobilebanksina.model.CustomerBriefDetail;
import com.ellevio.mobilebanksina.model.DataConfigBean;
import com.ellevio.mobilebanksina.model.DataEstelamBean;
import com.ellevio.mobilebanksina.model.GasBillInquiryResponse;
import com.ellevio.mobilebanksina.model.GetAtmsResponseBean;
import com.ellevio.mobilebanksina.model.GetBranchResponseBean;
import com.ellevio.mobilebanksina.model.GetBranchesResponseBean;
import com.ellevio.mobilebanksina.model.GetChatBotResponseBean;
import com.ellevio.mobilebanksina.model.GetCityResponseBean;
import com.ellevio.mobilebanksina.model.GetProvinceResponseBean;
import com.ellevio.mobilebanksina.model.InternetPackagesConfig;
import com.ellevio.mobilebanksina.model.InternetPackagesListResponse;
import com.ellevio.mobilebanksina.model.KartablDetails;
import com.ellevio.mobilebanksina.model.MobileTransferBean;
import com.ellevio.mobilebanksina.model.OpenDepositBean;
import com.ellevio.mobilebanksina.model.PayWayDetailBean;
import com.ellevio.mobilebanksina.model.PhoneBillInquiryResponse;
import com.ellevio.mobilebanksina.model.PowerBillInquiryResponse;
import com.ellevio.mobilebanksina.model.RecommendBean;
import com.ellevio.mobilebanksina.model.RtgsAndAchReasonBean;
import com.ellevio.mobilebanksina.model.SamaChequeResponse;
import com.ellevio.mobilebanksina.model.SamatResponse;
import com.ellevio.mobilebanksina.model.SayyadCheque;
import com.ellevio.mobilebanksina.model.TransactionLogBean;
import com.ellevio.mobilebanksina.model.WaterBillInquiryResponse;
import com.ellevio.mobilebanksina.model.room.AutoTransferRoom;
import com.ellevio.mobilebanksina.model.room.BranchRoom;
import com.ellevio.mobilebanksina.model.room.CardRoom;
import com.ellevio.mobilebanksina.model.room.ChequeBookRoom;
import com.ellevio.mobilebanksina.model.room.ChequePageRoom;
import com.ellevio.mobilebanksina.model.room.CityRoom;
import com.ellevio.mobilebanksina.model.room.ContactDetailRoom;
import com.ellevio.mobilebanksina.model.room.ContactRoom;
import com.ellevio.mobilebanksina.model.room.DepositRoom;
import com.ellevio.mobilebanksina.model.room.DepositSummaryRoom;
import com.ellevio.mobilebanksina.model.room.HamrahBankSinaDatabase;
import com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom;
import com.ellevio.mobilebanksina.model.room.LoanRoom;
import com.ellevio.mobilebanksina.model.room.PayaRoom;
import com.ellevio.mobilebanksina.model.room.TransactionHistoryRoom;
import com.ellevio.mobilebanksina.model.room.TransactionHistoryStatementRoom;
import com.ellevio.mobilebanksina.model.room.TransactionRoom;
import com.ellevio.mobilebanksina.utils.ApiClient;
import com.ellevio.mobilebanksina.utils.AppUtils;
import com.ellevio.mobilebanksina.utils.Encryptor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import net.idik.lib.cipher.so.CipherClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The app's client to the bank's server, one instance per process. Each call posts its
 * parameters as a JSON object to ServerEndpoints.mobileBaseUrl + the method's name, with the
 * session id in the Session-Id header, and reads {"ok":bool,"message":...,"data":...}. A network
 * failure or a refusal throws ConnectionException, whose message the screens show. What the
 * screens read later is kept in Room and in the secure preferences.
 */
public final class BankService {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The rows of a transaction report, as the report dialogs show them.
     */
    private static final Type LOG = new TypeToken<List<TransactionLogBean>>() {
    }.getType();

    private static BankService instance;

    private final Gson gson = new Gson();
    private volatile String sessionId;
    private String username;
    /**
     * The password typed at login, kept in memory for the login and the screens that compare
     * against it.
     */
    private String password;
    /**
     * The session was opened with a one-time password, so the account's own password is unknown.
     */
    private boolean otpLogin;
    /**
     * The server reported the account is still on the default password the bank issued.
     */
    private boolean defaultPassword;

    private BankService() {
    }

    public static synchronized BankService getInstance(Context context) {
        if (instance == null) {
            instance = new BankService();
        }
        return instance;
    }

    // --- calls ---

    /**
     * Posts the name/value pairs as a JSON object to the method and returns the answer's data.
     */
    private JsonElement call(String method, Object... nameValues) throws ConnectionException {
        JsonObject body = new JsonObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.add((String) nameValues[i], gson.toJsonTree(nameValues[i + 1]));
        }
        ArrayList<ApiClient.HttpHeader> headers = new ArrayList<>();
        final String sentSession = sessionId;
        if (sentSession != null) {
            headers.add(new ApiClient.HttpHeader("Session-Id", sentSession));
        }
        JsonObject answer;
        try {
            ApiClient.HttpResponse response = ApiClient.getInstance().post(ServerEndpoints.mobileBaseUrl + method,
                    RequestBody.create(JSON, body.toString()), headers);
            answer = new JsonParser().parse(response.body).getAsJsonObject();
            if (response.code == 401 && sentSession != null && sentSession.equals(sessionId)) {
                // The server ended the session this request was sent with (not a newer one): the
                // login screen opens with the expired-session message.
                clearSession();
                HamrahBankSinaApplication.getAppContext().startActivity(new Intent(HamrahBankSinaApplication.getAppContext(),
                        LoginActivity.class).putExtra("isExpired", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } catch (IOException | RuntimeException e) {
            AppUtils.logException(e);
            throw new ConnectionException();
        }
        if (!answer.has("ok") || !answer.get("ok").getAsBoolean()) {
            throw answer.has("message") ? new ConnectionException(answer.get("message").getAsString())
                    : new ConnectionException();
        }
        return answer.has("data") ? answer.get("data") : JsonNull.INSTANCE;
    }

    /**
     * Calls the method and reads its data as the given type.
     */
    private <T> T fetch(Type type, String method, Object... nameValues) throws ConnectionException {
        return gson.fromJson(call(method, nameValues), type);
    }

    /**
     * Calls the method and reads its data {"first":...,"second":...} as a Pair of the given types.
     */
    private <A, B> Pair<A, B> pair(Type first, Type second, String method, Object... nameValues) throws ConnectionException {
        JsonObject data = call(method, nameValues).getAsJsonObject();
        A a = gson.fromJson(data.get("first"), first);
        B b = gson.fromJson(data.get("second"), second);
        return new Pair<>(a, b);
    }

    /**
     * A payment's answer: the tracking code and the rows of its report.
     */
    private <B> Pair<String, B> receipt(String method, Object... nameValues) throws ConnectionException {
        return pair(String.class, LOG, method, nameValues);
    }

    private static String text(JsonObject data, String name) {
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static SharedPreferences prefs() {
        return HamrahBankSinaApplication.getInstance().getSecurePreferences();
    }

    private static HamrahBankSinaDatabase db() {
        return HamrahBankSinaApplication.getInstance().getDatabase();
    }

    /**
     * Plain card number of a card row, for the server.
     */
    private static String pan(CardRoom card) {
        return card == null ? null : card.getPan().replace(" ", "");
    }

    private static String number(DepositRoom deposit) {
        return deposit == null ? null : deposit.getNumber();
    }

    // --- stored credentials ---

    /**
     * Keeps a customer value encrypted in the secure preferences. The Encryptor is made before the
     * write, so a first value is never taken for one of the old format.
     */
    private static void putSecure(String key, String value) throws ConnectionException {
        try {
            String stored = value == null || value.isEmpty() ? ""
                    : new Encryptor(HamrahBankSinaApplication.getAppContext()).encryptForMigration(value, CipherClient.db_key());
            prefs().edit().putString(key, stored).apply();
        } catch (Exception e) {
            AppUtils.logException(e);
            throw new ConnectionException();
        }
    }

    /**
     * As putSecure, for a value the server holds as well: failing to keep it here is only logged.
     */
    private static void keepSecure(String key, String value) {
        try {
            putSecure(key, value);
        } catch (ConnectionException e) {
            // logged by putSecure
        }
    }

    /**
     * A customer value of the secure preferences in plain text, "" when none is stored. MOBILE
     * belongs to the public data, the rest to the bank data (see Encryptor).
     */
    private static String getSecure(String key) throws ConnectionException {
        String stored = prefs().getString(key, "");
        if (stored.isEmpty()) {
            return "";
        }
        try {
            Encryptor encryptor = new Encryptor(HamrahBankSinaApplication.getAppContext());
            return key.equals("MOBILE") ? encryptor.decryptPublicData(stored, CipherClient.db_key())
                    : encryptor.decryptBankData(stored, CipherClient.db_key());
        } catch (Exception e) {
            AppUtils.logException(e);
            throw new ConnectionException();
        }
    }

    public String readBankUsername() throws ConnectionException {
        return getSecure("BANK_USERNAME");
    }

    public String readCustomerNumber() throws ConnectionException {
        return getSecure("CUSTOMER_NUMBER");
    }

    public String readMobile() throws ConnectionException {
        return getSecure("MOBILE");
    }

    public String readMobile2() throws ConnectionException {
        return getSecure("MOBILE2");
    }

    public void migrateBankUsername(String value) throws ConnectionException {
        putSecure("BANK_USERNAME", value);
    }

    public void migrateCustomerNumber(String value) throws ConnectionException {
        putSecure("CUSTOMER_NUMBER", value);
    }

    public void migrateMobile(String value) throws ConnectionException {
        putSecure("MOBILE", value);
    }

    public void migrateMobile2(String value) throws ConnectionException {
        putSecure("MOBILE2", value);
    }

    // --- session ---

    /**
     * Checks with the registry that the mobile belongs to the national code; the server then
     * sends an activation code by SMS.
     */
    public void verifyShahkar(String mobile, String nationalCode, boolean foreigner) throws ConnectionException {
        call("verifyShahkar", "mobile", mobile, "nationalCode", nationalCode, "foreigner", foreigner);
    }

    public void activateSmsCode(String mobile, String nationalCode, String code) throws ConnectionException {
        call("activateSmsCode", "mobile", mobile, "nationalCode", nationalCode, "code", code);
        keepSecure("MOBILE", mobile);
    }

    /**
     * Card services: asks for an activation code by SMS to the mobile.
     */
    public void register(CardServiceRegisterBean request) throws ConnectionException {
        call("register", "mobile", gson.toJsonTree(request).getAsJsonObject().get("mobile"));
    }

    /**
     * Card services: remembers the mobile being activated (no network; called on the main thread).
     */
    public void activate(String mobile) throws ConnectionException {
        putSecure("MOBILE", mobile);
    }

    /**
     * Card services: the token for the activation code of register.
     */
    public String getToken(CardServiceGetTokenBean request) throws ConnectionException {
        JsonObject bean = gson.toJsonTree(request).getAsJsonObject();
        return fetch(String.class, "getToken", "mobile", bean.get("mobile"), "activationCode", bean.get("activationCode"));
    }

    public void savePassword(String password) throws ConnectionException {
        this.password = password;
    }

    /**
     * Logs in with the password of savePassword (or a one-time password). Returns {last login,
     * status} and whether this device still needs a security ticket; status "1" and "2" ask for a
     * new password.
     */
    public Pair<String[], Boolean> login(String username, boolean otp, String nationalCode) throws ConnectionException {
        JsonObject data = call("login", "username", username, "password", password, "otp", otp,
                "nationalCode", nationalCode, "deviceId", prefs().getString("DEVICE_ID_NEW", "")).getAsJsonObject();
        sessionId = text(data, "sessionId");
        this.username = username;
        otpLogin = otp;
        String status = text(data, "status");
        defaultPassword = "1".equals(status);
        prefs().edit().putString("CUSTOMER_NAME", text(data, "customerName")).apply();
        keepSecure("CUSTOMER_NUMBER", text(data, "customerNumber"));
        keepSecure("MOBILE2", text(data, "mobile"));
        return new Pair<>(new String[]{text(data, "lastLogin"), status}, data.get("firstTime").getAsBoolean());
    }

    public void sendDeviceInfo(String platform, String appVersion, String serialNumber, String androidId,
                               String hardwareAddress, String osVersion, String deviceName, String operator,
                               String deviceId, String deviceModel) throws ConnectionException {
        call("sendDeviceInfo", "platform", platform, "appVersion", appVersion, "serialNumber", serialNumber,
                "androidId", androidId, "hardwareAddress", hardwareAddress, "osVersion", osVersion,
                "deviceName", deviceName, "operator", operator, "deviceId", deviceId, "deviceModel", deviceModel);
    }

    /**
     * Asks for a security ticket by SMS to the customer's mobile, for a device logging in for the
     * first time.
     */
    public void requestSecurityTicket() throws ConnectionException {
        call("requestSecurityTicket");
    }

    public void verifySecurityTicket(String ticket) throws ConnectionException {
        call("verifySecurityTicket", "ticket", ticket);
    }

    /**
     * Ends the session on the server; nothing to do without one.
     */
    public void logout() throws ConnectionException {
        if (sessionId == null) {
            return;
        }
        try {
            call("logout");
        } finally {
            clearSession();
        }
    }

    public void clearSession() throws ConnectionException {
        sessionId = null;
        password = null;
        otpLogin = false;
        defaultPassword = false;
    }

    /**
     * Forgets the customer kept on this device (the caller empties the database), so that the next
     * one passes the Shahkar check and the first-time data fetch again.
     */
    public void clearUserData() throws ConnectionException {
        clearSession();
        username = null;
        prefs().edit().remove("BANK_USERNAME").remove("CUSTOMER_NUMBER").remove("MOBILE").remove("MOBILE2")
                .remove("CUSTOMER_NAME").remove("FINGER_PRINT").remove("FIRST_TIME_FOR_SHAHKAR")
                .remove("FIRST_TIME").apply();
    }

    /**
     * The session id, null when no one is logged in.
     */
    public String getSession() throws ConnectionException {
        return sessionId;
    }

    public String getSessionId() throws ConnectionException {
        return sessionId;
    }

    /**
     * The session the chat of the first screen uses.
     */
    public String getMainSessionId() throws ConnectionException {
        return sessionId != null ? sessionId : fetch(String.class, "getMainSessionId");
    }

    /**
     * The password changes: type "1" changes the password, "0" the username.
     */
    public void changeCredential(String oldValue, String newValue, String type) throws ConnectionException {
        call("changeCredential", "oldValue", oldValue, "newValue", newValue, "type", type);
        if ("1".equals(type)) {
            password = newValue;
            otpLogin = false;
            defaultPassword = false;
        }
    }

    public void changePassword(String oldPassword, String newPassword, String type) throws ConnectionException {
        changeCredential(oldPassword, newPassword, type);
    }

    public void updateUsername(String username) throws ConnectionException {
        this.username = username;
        putSecure("BANK_USERNAME", username);
    }

    public void setLastUsername(String username) throws ConnectionException {
        putSecure("BANK_USERNAME", username);
    }

    public String getSavedUsername() throws ConnectionException {
        return getSecure("BANK_USERNAME");
    }

    public String getUsername() throws ConnectionException {
        return username != null ? username : getSavedUsername();
    }

    public String getPassword() throws ConnectionException {
        return password;
    }

    public String getSavedPassword() throws ConnectionException {
        return password;
    }

    public String getStoredPassword() throws ConnectionException {
        return password;
    }

    /**
     * True when the session was opened with a one-time password, so the account's password is not
     * asked for when it is changed.
     */
    public boolean hasPassword() throws ConnectionException {
        return otpLogin;
    }

    /**
     * True while the account is on the bank's default password (or the account's password is
     * unknown after a one-time password login).
     */
    public boolean isDefaultPassword() throws ConnectionException {
        return defaultPassword || otpLogin;
    }

    public boolean isFingerprintEnabled() throws ConnectionException {
        return prefs().getString("FINGER_PRINT", "").length() > 0;
    }

    public String getCustomerNumber() throws ConnectionException {
        return getSecure("CUSTOMER_NUMBER");
    }

    public String getCustomerMobile() throws ConnectionException {
        return getSecure("MOBILE2");
    }

    public CustomerBriefDetail getCustomerBriefDetail() throws ConnectionException {
        return fetch(CustomerBriefDetail.class, "getCustomerBriefDetail");
    }

    /**
     * Refreshes the customer's name after a login; nothing to do without a session.
     */
    public void refresh() throws ConnectionException {
        if (sessionId == null) {
            return;
        }
        CustomerBriefDetail detail = getCustomerBriefDetail();
        if (detail.getCustomerBriefDetailInfoBeans().length > 0) {
            prefs().edit().putString("CUSTOMER_NAME", detail.getCustomerBriefDetailInfoBeans()[0].getName()).apply();
        }
    }

    /**
     * Brings deposits, cards and loans into the database when someone is logged in.
     */
    public void syncAll() throws ConnectionException {
        if (sessionId != null) {
            syncData();
        }
    }

    public void syncData() throws ConnectionException {
        syncDeposits("", "");
        syncCards("");
        requestLoans("");
    }

    /**
     * One step of the first-time data fetch: "3" cards, "7" loans, other codes deposits.
     */
    public void registerCode(String code) throws ConnectionException {
        if (code.equals("3")) {
            syncCards(code);
        } else if (code.equals("7")) {
            requestLoans(code);
        } else {
            syncDeposits(code, "");
        }
    }

    // --- deposits ---

    /**
     * Stores the customer's deposits (of one status code, or all for ""), keeping the user's
     * choices of the rows already stored.
     */
    public void syncDeposits(String code, String status) throws ConnectionException {
        for (JsonElement row : call("syncDeposits", "code", code, "status", status).getAsJsonArray()) {
            saveDepositRow(gson.fromJson(row, DepositRoom.class));
        }
    }

    private void saveDepositRow(DepositRoom deposit) {
        deposit.choosen = true;
        for (DepositRoom old : db().depositDao().selectByStatus(deposit.status)) {
            if (deposit.number.equals(old.getNumber())) {
                deposit.id = old.id;
                deposit.choosen = old.choosen;
                deposit.isPfmEnabled = old.isPfmEnabled;
                deposit.pfmStartDate = old.pfmStartDate;
            }
        }
        deposit.number = AppUtils.encryptDbValue(deposit.number);
        if (deposit.id == 0) {
            db().depositDao().insert(Collections.singletonList(deposit));
        } else {
            db().depositDao().update(deposit);
        }
    }

    /**
     * Reads the deposit's balances and status from the server into the row and the database.
     */
    public void refreshDepositBalance(DepositRoom deposit) throws ConnectionException {
        DepositRoom fresh = fetch(DepositRoom.class, "refreshDepositBalance", "depositNumber", deposit.getNumber());
        deposit.balance = fresh.balance;
        deposit.availableBalance = fresh.availableBalance;
        deposit.status = fresh.status;
        db().depositDao().update(deposit);
    }

    /**
     * The deposit's transactions between two Persian dates (yyyy-MM-dd; its last ten for null),
     * stored and returned as stored, with their row ids. A transaction stored before (the same
     * serial) is replaced, keeping the PFM category the user gave it; forPfm marks a check of the
     * personal finance manager.
     */
    public List<TransactionRoom> fetchTransactions(String depositNumber, String fromDate, String toDate, boolean forPfm) throws ConnectionException {
        List<TransactionRoom> rows = fetch(new TypeToken<List<TransactionRoom>>() {
        }.getType(), "fetchTransactions", "depositNumber", depositNumber, "fromDate", fromDate, "toDate", toDate, "forPfm", forPfm);
        List<TransactionRoom> stored = new ArrayList<>();
        for (TransactionRoom row : rows) {
            for (TransactionRoom old : db().transactionDao().selectForLast(row.depositNumber, row.date, row.date)) {
                if (old.serialNumber.equals(row.serialNumber)) {
                    row.id = old.id;
                    row.pfm_id = old.pfm_id;
                }
            }
            db().transactionDao().insert(Collections.singletonList(row));
            for (TransactionRoom saved : db().transactionDao().selectForLast(row.depositNumber, row.date, row.date)) {
                if (saved.serialNumber.equals(row.serialNumber)) {
                    stored.add(saved);
                }
            }
        }
        return stored;
    }

    /**
     * Stores the statements of all the customer's deposits in one Persian month (year "1403",
     * month "09") in the transaction-history tables, in place of that month's rows; the note and
     * the hiding the user gave a statement are kept (matched by its serial).
     */
    public void fetchStatements(String year, String month) throws ConnectionException {
        JsonObject data = call("fetchStatements", "year", year, "month", month).getAsJsonObject();
        List<TransactionHistoryRoom> histories = gson.fromJson(data.get("histories"), new TypeToken<List<TransactionHistoryRoom>>() {
        }.getType());
        List<TransactionHistoryStatementRoom> statements = gson.fromJson(data.get("statements"), new TypeToken<List<TransactionHistoryStatementRoom>>() {
        }.getType());
        for (TransactionHistoryStatementRoom statement : statements) {
            for (TransactionHistoryStatementRoom old : db().transactionHistoryStatementDao().selectBySerial(statement.getSerial())) {
                statement.id = old.id;
                statement.setNote(old.getNote());
                statement.setIsVisibleToUser(old.getIsVisibleToUser());
            }
        }
        db().transactionHistoryDao().delete(year, month);
        db().transactionHistoryStatementDao().delete(year, month);
        db().transactionHistoryDao().insert(histories);
        db().transactionHistoryStatementDao().insert(statements);
    }

    /**
     * Stores the deposit's daily summaries between two Persian timestamps, the days not stored yet.
     */
    public void fetchSummaries(DepositRoom deposit, String fromDate, String toDate) throws ConnectionException {
        List<DepositSummaryRoom> rows = fetch(new TypeToken<List<DepositSummaryRoom>>() {
        }.getType(), "fetchSummaries", "depositNumber", deposit.getNumber(), "fromDate", fromDate, "toDate", toDate);
        List<DepositSummaryRoom> stored = db().depositSummaryDao().selectByDepositForDashboard(deposit.getNumber());
        List<DepositSummaryRoom> fresh = new ArrayList<>();
        for (DepositSummaryRoom row : rows) {
            boolean known = false;
            for (DepositSummaryRoom old : stored) {
                known |= old.getDate().equals(row.getDate());
            }
            if (!known) {
                fresh.add(row);
            }
        }
        db().depositSummaryDao().insert(fresh);
    }

    public ArrayList<OpenDepositBean> getOpenDeposits() throws ConnectionException {
        return fetch(new TypeToken<ArrayList<OpenDepositBean>>() {
        }.getType(), "getOpenDeposits");
    }

    /**
     * The kind of deposit the bank recommends to the customer, or null when it recommends none.
     */
    public RecommendBean getRecommendation() throws ConnectionException {
        return fetch(RecommendBean.class, "getRecommendation");
    }

    /**
     * Opens a deposit of the kind (type: its id) with the whole amount taken from sourceDeposit,
     * stores the customer's deposits again so the new one is listed, and returns its number.
     */
    public String openDeposit(String branchCode, String type, String amount, String sourceDeposit, String currency,
                              String profitDeposit, String profitDate) throws ConnectionException {
        String number = fetch(String.class, "openDeposit", "branchCode", branchCode, "type", type, "amount", amount,
                "sourceDeposit", sourceDeposit, "currency", currency, "profitDeposit", profitDeposit, "profitDate", profitDate);
        syncDeposits("", "");
        return number;
    }

    // --- transfers ---

    public String getDepositOwnerName(String depositNumber) throws ConnectionException {
        return fetch(String.class, "getDepositOwnerName", "depositNumber", depositNumber);
    }

    public CardOrDepOwnerBean getCardOwner(String pan, boolean isCard) throws ConnectionException {
        return fetch(CardOrDepOwnerBean.class, "getCardOwner", "number", pan, "isCard", isCard);
    }

    public String getCardOwnerName(CardServiceCardOwnerBean request) throws ConnectionException {
        return fetch(String.class, "getCardOwnerName", "request", request);
    }

    public Pair transferToDeposit(String sourceNumber, String destinationNumber, String amount,
                                  String recipientName, String sourceNote, String destinationNote,
                                  String payId, String description) throws ConnectionException {
        return logged(receipt("transferDeposit", "sourceNumber", sourceNumber, "destinationNumber", destinationNumber,
                "amount", amount, "recipientName", recipientName, "sourceNote", sourceNote,
                "destinationNote", destinationNote, "payId", payId, "description", description), "TRANSFER");
    }

    public Pair transferToCard(CardRoom card, boolean withPin, String destinationPan, String amount,
                               String pin, boolean otp, String destinationName) throws ConnectionException {
        return logged(receipt("transferCardToCard", "pan", pan(card), "cvv2", cvv2(card), "expireDate", expireDate(card),
                "withPin", withPin, "destinationPan", destinationPan, "amount", amount, "pin", pin, "otp", otp,
                "destinationName", destinationName), "TRANSFER");
    }

    public Pair transferCardToCardWithMobile(CardRoom card, boolean withPin, String destinationPan, String amount, String pin,
                                             boolean otp, String destinationName, String destinationMobile) throws ConnectionException {
        return logged(receipt("transferCardToCardWithMobile", "pan", pan(card), "cvv2", cvv2(card),
                "expireDate", expireDate(card), "withPin", withPin, "destinationPan", destinationPan, "amount", amount,
                "pin", pin, "otp", otp, "destinationName", destinationName, "destinationMobile", destinationMobile), "TRANSFER");
    }

    public Pair transferCardToDeposit(CardRoom card, boolean withPin, String destinationNumber, String amount, String pin,
                                      boolean otp, String destinationName) throws ConnectionException {
        return logged(receipt("transferCardToDeposit", "pan", pan(card), "cvv2", cvv2(card),
                "expireDate", expireDate(card), "withPin", withPin, "destinationNumber", destinationNumber,
                "amount", amount, "pin", pin, "otp", otp, "destinationName", destinationName), "TRANSFER");
    }

    /**
     * The CVV2 and expiry the user typed for the card, kept encrypted on its row.
     */
    private static String cvv2(CardRoom card) {
        return card.getCvv2() == null ? null : AppUtils.decryptDbValue(card.getCvv2());
    }

    private static String expireDate(CardRoom card) {
        return card.getExpireDate() == null ? null : AppUtils.decryptDbValue(card.getExpireDate());
    }

    public Pair cardToCard(CardServiceCardToCardBean request, String destinationName) throws ConnectionException {
        return logged(receipt("cardToCard", "request", request, "destinationName", destinationName), "CARD_SERVICE");
    }

    public Pair payaTransfer(String sourceNumber, String iban, String name, String family, String payId, String amount,
                             String description, boolean satna, String reasonPrefix, String reasonCode, String reasonName) throws ConnectionException {
        return logged(receipt("payaTransfer", "sourceNumber", sourceNumber, "iban", iban, "name", name, "family", family,
                "payId", payId, "amount", amount, "description", description, "satna", satna,
                "reasonPrefix", reasonPrefix, "reasonCode", reasonCode, "reasonName", reasonName), "TRANSFER");
    }

    /**
     * A Satna transfer from a deposit to an IBAN, for the reason of the code and title given.
     */
    public Pair satnaTransfer(String sourceNumber, String iban, String name, String family, String payId, String amount,
                              String note, boolean satna, String description, String reasonCode, String reasonTitle) throws ConnectionException {
        return logged(receipt("satnaTransfer", "sourceNumber", sourceNumber, "iban", iban, "name", name, "family", family,
                "payId", payId, "amount", amount, "note", note, "satna", satna, "description", description,
                "reasonCode", reasonCode, "reasonTitle", reasonTitle), "TRANSFER");
    }

    /**
     * An IBAN's inquiry: {IBAN, bank code, bank name, owners as "name*family|name*family"}.
     */
    public String[] inquireIban(String iban) throws ConnectionException {
        return fetch(String[].class, "inquireIban", "iban", iban);
    }

    /**
     * The holder name of an account (a loan, for paying it by card) and the contact details saved
     * for its number.
     */
    public Pair<String, List<ContactDetailRoom>> lookupAccount(String accountNumber) throws ConnectionException {
        return new Pair<>(fetch(String.class, "lookupAccount", "accountNumber", accountNumber),
                db().contactDetailDao().selectByValue(accountNumber));
    }

    public ArrayList<RtgsAndAchReasonBean> getTransactionReasons() throws ConnectionException {
        return fetch(new TypeToken<ArrayList<RtgsAndAchReasonBean>>() {
        }.getType(), "getTransactionReasons");
    }

    /**
     * Stores the customer's transfer and payment limits where the dashboard reads them.
     */
    public void fetchTransferLimits() throws ConnectionException {
        JsonObject limits = call("fetchTransferLimits").getAsJsonObject();
        prefs().edit().putString("DAILY_TRANSFER_CONSTRAINT", text(limits, "dailyTransfer"))
                .putString("MONTHLY_TRANSFER_CONSTRAINT", text(limits, "monthlyTransfer"))
                .putString("DAILY_PAYMENT_CONSTRAINT", text(limits, "dailyPayment")).apply();
    }

    public String getTransferConstraint(String type) throws ConnectionException {
        return fetch(String.class, "getTransferConstraint", "type", type);
    }

    public Pair requestAutoTransfer(String amount, String destination, String source, String startDate, String period,
                                    AutoTransferType type, String count, String deviceId) throws ConnectionException {
        return logged(receipt("requestAutoTransfer", "amount", amount, "destination", destination, "source", source,
                "startDate", startDate, "period", period, "type", type, "count", count, "deviceId", deviceId), "TRANSFER");
    }

    public List autoPayaTransfer(AutoPayaTransferRequestBean request) throws ConnectionException {
        List<TransactionLogBean> rows = fetch(LOG, "autoPayaTransfer", "request", request);
        db().addLog(rows, "TRANSFER");
        return rows;
    }

    /**
     * Stores the customer's automatic transfers and returns their count.
     */
    public int fetchAutoTransfers() throws ConnectionException {
        List<AutoTransferRoom> rows = fetch(new TypeToken<List<AutoTransferRoom>>() {
        }.getType(), "fetchAutoTransfers");
        db().autoTransferDao().deleteAll();
        db().autoTransferDao().insert(rows);
        return rows.size();
    }

    public AutoTransferRoom getAutoTransferReport(String serial) throws ConnectionException {
        return fetch(AutoTransferRoom.class, "getAutoTransferReport", "serial", serial);
    }

    public void cancelAutoTransfer(String serial) throws ConnectionException {
        call("cancelAutoTransfer", "serial", serial);
    }

    /**
     * Cancels a Paya order of the Paya list (by its reference id) that is not sent yet.
     */
    public void deleteAutoTransfer(String serial) throws ConnectionException {
        call("deleteAutoTransfer", "serial", serial);
    }

    /**
     * Stores the deposit's Paya transfers and returns their count; a transfer stored before is
     * replaced by its new state (the server gives each its row id).
     */
    public int fetchPayaList(String iban, String depositNumber) throws ConnectionException {
        List<PayaRoom> rows = fetch(new TypeToken<List<PayaRoom>>() {
        }.getType(), "fetchPayaList", "iban", iban, "depositNumber", depositNumber);
        db().payaDao().insert(rows);
        return rows.size();
    }

    public PayaRoom loadPayaDetail(String iban, String id) throws ConnectionException {
        return fetch(PayaRoom.class, "loadPayaDetail", "iban", iban, "id", id);
    }

    public MobileTransferBean getMobileTransfer(String mobile) throws ConnectionException {
        return fetch(MobileTransferBean.class, "getMobileTransfer", "mobile", mobile);
    }

    public void saveMobileTransfer(MobileTransferBean transfer) throws ConnectionException {
        call("saveMobileTransfer", "transfer", transfer);
    }

    // --- cards ---

    /**
     * Stores the customer's cards, keeping the user's choices and the CVV2 and expiry typed
     * before.
     */
    public void syncCards(String code) throws ConnectionException {
        for (JsonElement row : call("syncCards", "code", code).getAsJsonArray()) {
            CardRoom card = gson.fromJson(row, CardRoom.class);
            card.choosen = true;
            for (CardRoom old : db().cardDao().select()) {
                if (card.pan.equals(pan(old))) {
                    card.id = old.id;
                    card.choosen = old.choosen;
                    card.cvv2 = old.cvv2;
                    card.expireDate = old.expireDate;
                }
            }
            card.pan = AppUtils.encryptDbValue(card.pan);
            if (card.id == 0) {
                db().cardDao().insert(card);
            } else {
                db().cardDao().update(card);
            }
        }
    }

    /**
     * Reads the card's balances with its PIN (and the CVV2 and expiry kept on the row) into the
     * row and the database.
     */
    public void getCardInfo(CardRoom card, String pin) throws ConnectionException {
        CardRoom fresh = fetch(CardRoom.class, "getCardInfo", "pan", pan(card), "pin", pin,
                "cvv2", AppUtils.decryptDbValue(card.getCvv2()), "expireDate", AppUtils.decryptDbValue(card.getExpireDate()));
        card.balance = fresh.balance;
        card.availableBalance = fresh.availableBalance;
        db().cardDao().update(card);
    }

    public void blockCard(CardRoom card) throws ConnectionException {
        call("blockCard", "pan", pan(card));
    }

    public void submitBlockCard(CardServiceBlockCardBean request) throws ConnectionException {
        call("submitBlockCard", "request", request);
    }

    /**
     * Changes the card's second PIN; the CVV2 and expiry kept on the row are sent with it.
     */
    public void changePin(CardRoom card, String pin, String newPin) throws ConnectionException {
        call("changePin", "pan", pan(card), "pin", pin, "newPin", newPin,
                "cvv2", AppUtils.decryptDbValue(card.getCvv2()), "expireDate", AppUtils.decryptDbValue(card.getExpireDate()));
    }

    /**
     * The count of the card's transactions between two dates and their records, joined by ','
     * with their fields joined by '|'.
     */
    public Pair<String, String> getCardLastTransactions(String pan, String fromDate, String toDate) throws ConnectionException {
        JsonObject data = call("getCardLastTransactions", "pan", pan, "fromDate", fromDate, "toDate", toDate).getAsJsonObject();
        return new Pair<>(text(data, "first"), text(data, "second"));
    }

    public CreditCardStatementResponse getCreditCardStatement(String pan, String cvv2, String expireDate, String pin) throws ConnectionException {
        return fetch(CreditCardStatementResponse.class, "getCreditCardStatement", "pan", pan, "cvv2", cvv2,
                "expireDate", expireDate, "pin", pin);
    }

    public CardNumbersBean[] getCardNumbers() throws ConnectionException {
        return fetch(CardNumbersBean[].class, "getCardNumbers");
    }

    /**
     * Card services: the mobile this device's card-service token was issued to, "" for none.
     */
    public String getPublicService() throws ConnectionException {
        return fetch(String.class, "getPublicService", "token", prefs().getString("CARD_SERVICE_TOKEN3", ""));
    }

    public CardServicePaymentInquiryBean inquireCardServicePayment(CardServicePaymentInquiry request) throws ConnectionException {
        return fetch(CardServicePaymentInquiryBean.class, "inquireCardServicePayment", "request", request);
    }

    // --- bills ---

    /**
     * Pays one bill from a card with its second PIN (or dynamic password) and the CVV2 and expiry
     * kept on the card row; the report is kept in the bill log.
     */
    public Pair payBillByCard(String billId, String payId, CardRoom card, String pin, BillInfo billInfo) throws ConnectionException {
        return logged(receipt("payBillByCard", "billId", billId, "payId", payId, "pan", pan(card), "pin", pin,
                "cvv2", cvv2(card), "expireDate", expireDate(card), "billInfo", billInfo), "BILL");
    }

    public Pair payBills(String[] billIds, String[] payIds, String depositNumber, String[] types,
                         String[] amounts) throws ConnectionException {
        return logged(receipt("payBills", "billIds", billIds, "payIds", payIds, "depositNumber", depositNumber, "types", types,
                "amounts", amounts), "BILL");
    }

    public Pair pay(CardServiceBillPayBean request) throws ConnectionException {
        return logged(receipt("pay", "request", request), "CARD_SERVICE");
    }

    public WaterBillInquiryResponse inquireWaterBill(String billId) throws ConnectionException {
        return fetch(WaterBillInquiryResponse.class, "inquireWaterBill", "billId", billId);
    }

    public PowerBillInquiryResponse inquirePowerBill(String billId) throws ConnectionException {
        return fetch(PowerBillInquiryResponse.class, "inquirePowerBill", "billId", billId);
    }

    public GasBillInquiryResponse inquireGasBill(String billId) throws ConnectionException {
        return fetch(GasBillInquiryResponse.class, "inquireGasBill", "billId", billId);
    }

    public PhoneBillInquiryResponse inquirePhoneBill(String phone, boolean mobile, boolean midTerm) throws ConnectionException {
        return fetch(PhoneBillInquiryResponse.class, "inquirePhoneBill", "phone", phone, "mobile", mobile, "midTerm", midTerm);
    }

    public PayWayDetailBean[] fetchPayWays(CardServicePlateBean request) throws ConnectionException {
        return fetch(PayWayDetailBean[].class, "fetchPayWays", "request", request);
    }

    public Pair submitCardServicePayWay(CardServicePayWayChargeWithIdBean request, String plateNumber) throws ConnectionException {
        return logged(receipt("submitCardServicePayWay", "request", request, "plateNumber", plateNumber), "CARD_SERVICE");
    }

    // --- charge ---

    /**
     * Mobile top-up from a card (isCard, with its PIN and the CVV2 and expiry kept on the card row)
     * or a deposit; the amount may carry the separators and currency the screens show. The report
     * is kept in the charge log.
     */
    public Pair chargeMobile(boolean isCard, CardRoom card, String pin, DepositRoom deposit,
                             String mobile, String amount) throws ConnectionException {
        return logged(receipt("chargeMobile", "isCard", isCard, "pan", pan(card), "pin", pin,
                "cvv2", isCard ? cvv2(card) : null, "expireDate", isCard ? expireDate(card) : null,
                "depositNumber", number(deposit), "mobile", mobile, "amount", AppUtils.stripNonDigits(amount)), "CHARGE");
    }

    public Pair cardServiceChargeTopup(CardServiceChargeTopupBean request) throws ConnectionException {
        return logged(receipt("cardServiceChargeTopup", "request", request), "CARD_SERVICE");
    }

    public InternetPackagesConfig fetchOperators() throws ConnectionException {
        return fetch(InternetPackagesConfig.class, "fetchOperators");
    }

    public InternetPackagesListResponse fetchPackages(String operator, String type, String period) throws ConnectionException {
        return fetch(InternetPackagesListResponse.class, "fetchPackages", "operator", operator, "type", type, "period", period);
    }

    public DataConfigBean[] getDataConfigs() throws ConnectionException {
        return fetch(DataConfigBean[].class, "getDataConfigs");
    }

    public ChargeInfoBean[] inquireDataCharges(DataEstelamBean request) throws ConnectionException {
        return fetch(ChargeInfoBean[].class, "inquireDataCharges", "request", request);
    }

    /**
     * Buys an internet package from a deposit, or from a card (isCard, with PIN, CVV2 and expiry);
     * the report is kept in the charge log.
     */
    public List payInternetPackage(String pan, String pin, String cvv2, String expireDate, String amount, String mobile,
                                   String description, String packageId, String depositNumber, String packageName,
                                   boolean isCard) throws ConnectionException {
        List<TransactionLogBean> rows = fetch(LOG, "payInternetPackage", "pan", pan, "pin", pin, "cvv2", cvv2, "expireDate", expireDate,
                "amount", amount, "mobile", mobile, "description", description, "packageId", packageId,
                "depositNumber", depositNumber, "packageName", packageName, "isCard", isCard);
        db().addLog(rows, "CHARGE");
        return rows;
    }

    public Pair purchase(CardServiceBuyDataBean request) throws ConnectionException {
        return logged(receipt("purchase", "request", request), "CARD_SERVICE");
    }

    // --- loans ---

    /**
     * Stores the customer's loans, keeping the user's choices.
     */
    public void requestLoans(String code) throws ConnectionException {
        for (JsonElement row : call("requestLoans", "code", code).getAsJsonArray()) {
            LoanRoom loan = gson.fromJson(row, LoanRoom.class);
            loan.choosen = true;
            for (LoanRoom old : db().loanDao().select()) {
                if (loan.loanNumber.equals(old.getLoanNumber())) {
                    loan.id = old.id;
                    loan.choosen = old.choosen;
                }
            }
            if (loan.id == 0) {
                db().loanDao().insert(loan);
            } else {
                db().loanDao().update(loan);
            }
        }
    }

    /**
     * Reads the loan's current figures from the server into the row and the database.
     */
    public void updateLoan(LoanRoom loan) throws ConnectionException {
        LoanRoom fresh = fetch(LoanRoom.class, "updateLoan", "loanNumber", loan.getLoanNumber());
        loan.amount = fresh.amount;
        loan.autoPaymentDeposit = fresh.autoPaymentDeposit;
        loan.beginDate = fresh.beginDate;
        loan.cbLoanNumber = fresh.cbLoanNumber;
        loan.countOfMaturedUnpaid = fresh.countOfMaturedUnpaid;
        loan.countOfPaid = fresh.countOfPaid;
        loan.countOfUnpaid = fresh.countOfUnpaid;
        loan.discount = fresh.discount;
        loan.endDate = fresh.endDate;
        loan.loanRemainder = fresh.loanRemainder;
        loan.payNumber = fresh.payNumber;
        loan.penalty = fresh.penalty;
        loan.preAmount = fresh.preAmount;
        loan.status = fresh.status;
        loan.totalMaturedUnpaidAmount = fresh.totalMaturedUnpaidAmount;
        loan.totalPaidAmount = fresh.totalPaidAmount;
        loan.totalUnpaidAmount = fresh.totalUnpaidAmount;
        loan.type = fresh.type;
        loan.piece = fresh.piece;
        loan.unpaid_amount = fresh.unpaid_amount;
        db().loanDao().update(loan);
    }

    /**
     * Stores the loan's installments. A row already stored for the same due date keeps its id and
     * the reminder the user set on it, which the reminder jobs refer to.
     */
    public void fetchLoanInstallments(String loanNumber) throws ConnectionException {
        List<LoanInstallmentRoom> rows = fetch(new TypeToken<List<LoanInstallmentRoom>>() {
        }.getType(), "fetchLoanInstallments", "loanNumber", loanNumber);
        List<LoanInstallmentRoom> fresh = new ArrayList<>();
        List<LoanInstallmentRoom> gone = new ArrayList<>(db().loanInstallmentDao().selectByLoanNumber(loanNumber));
        for (LoanInstallmentRoom row : rows) {
            for (LoanInstallmentRoom old : gone) {
                if (old.pay_date.equals(row.pay_date)) {
                    row.id = old.id;
                    row.reminder_time = old.reminder_time;
                    row.reminder_job_ids = old.reminder_job_ids;
                    gone.remove(old);
                    break;
                }
            }
            if (row.id == 0) {
                fresh.add(row);
            } else {
                db().loanInstallmentDao().update(row);
            }
        }
        for (LoanInstallmentRoom old : gone) {
            db().loanInstallmentDao().delete(old);
        }
        db().loanInstallmentDao().insert(fresh);
    }

    /**
     * Asks the bank to remind of the loan's installments and stores them for the local reminders.
     */
    public void enableLoanReminder(String loanNumber) throws ConnectionException {
        call("enableLoanReminder", "loanNumber", loanNumber);
        fetchLoanInstallments(loanNumber);
    }

    /**
     * Keeps a payment's report rows in the transaction log under the given type (LOAN, BILL,
     * CHARGE, CARD_SERVICE), where the log screens read them.
     */
    @SuppressWarnings("unchecked")
    private static <A, B> Pair<A, B> logged(Pair<A, B> receipt, String type) {
        db().addLog((List<TransactionLogBean>) receipt.second, type);
        return receipt;
    }

    /**
     * Pays a loan installment from a deposit; the amount may carry the currency and separators the
     * screens show.
     */
    public Pair payLoan(String depositNumber, String loanNumber, String amount) throws ConnectionException {
        return logged(receipt("payLoan", "depositNumber", depositNumber, "loanNumber", loanNumber,
                "amount", AppUtils.stripNonDigits(amount)), "LOAN");
    }

    /**
     * Pays a loan installment from a card with its second PIN and the CVV2 and expiry kept on the
     * card row. As for the other payments, the second element holds the rows of the payment's
     * report, which the screens hand to the report dialog.
     */
    public Pair payLoan(CardRoom card, String loanNumber, String pin, String amount) throws ConnectionException {
        return logged(receipt("payLoanByCard", "pan", pan(card), "pin", pin,
                "cvv2", AppUtils.decryptDbValue(card.getCvv2()), "expireDate", AppUtils.decryptDbValue(card.getExpireDate()),
                "loanNumber", loanNumber, "amount", AppUtils.stripNonDigits(amount)), "LOAN");
    }

    public Pair payLoan(CardServiceLoanPayBean request) throws ConnectionException {
        return logged(receipt("payLoanByCardService", "request", request), "CARD_SERVICE");
    }

    /**
     * Pays every unpaid installment of the loan from a deposit; amount is what paying off costs.
     */
    public Pair payOffLoan(String depositNumber, String loanNumber, String amount) throws ConnectionException {
        return logged(receipt("payOffLoan", "depositNumber", depositNumber, "loanNumber", loanNumber,
                "amount", AppUtils.stripNonDigits(amount)), "LOAN");
    }

    /**
     * The loan's holder name and what paying its current installment settles now.
     */
    public Pair<String, String> getLoanInfo(String loanNumber) throws ConnectionException {
        return pair(String.class, String.class, "getLoanInfo", "loanNumber", loanNumber);
    }

    /**
     * Card services: the holder name of a loan, asked with the card that is to pay it.
     */
    public String getLoanOwnerName(CardServiceLoanOwnerBean request) throws ConnectionException {
        return fetch(String.class, "getLoanOwnerName", "request", request);
    }

    /**
     * Sets the deposit the loan's installments are collected from when due ("0" for none).
     */
    public void setLoanAutoPayment(String depositNumber, String loanNumber) throws ConnectionException {
        call("setLoanAutoPayment", "depositNumber", depositNumber, "loanNumber", loanNumber);
    }

    /**
     * The customer's loan record in the credit registry (Samat).
     */
    public SamatResponse inquireSamat() throws ConnectionException {
        return fetch(SamatResponse.class, "inquireSamat");
    }

    public CreditDossiersListResponse getDossiers(String pageSize, String pageIndex) throws ConnectionException {
        return fetch(CreditDossiersListResponse.class, "getDossiers", "pageSize", pageSize, "pageIndex", pageIndex);
    }

    public CreditDossiersDetailsResponse getDossierDetails(String dossierId, String pageSize, String offset) throws ConnectionException {
        return fetch(CreditDossiersDetailsResponse.class, "getDossierDetails", "dossierId", dossierId, "pageSize", pageSize,
                "offset", offset);
    }

    /**
     * Pays the dossier's issued statements from a deposit and returns the rows of the report;
     * full tells that the amount is the whole of the chosen statement.
     */
    public List payCreditDossier(String depositNumber, String dossierId, String amount, boolean full) throws ConnectionException {
        return fetch(LOG, "payCreditDossier", "depositNumber", depositNumber, "dossierId", dossierId, "amount", amount, "full", full);
    }

    // --- cheques ---

    /**
     * Stores the customer's cheque books and returns their count, keeping the user's choices of
     * the books already stored; a new book is chosen.
     */
    public int refreshChequeStack() throws ConnectionException {
        List<ChequeBookRoom> rows = fetch(new TypeToken<List<ChequeBookRoom>>() {
        }.getType(), "refreshChequeStack");
        List<ChequeBookRoom> stored = db().chequeBookDao().select();
        for (ChequeBookRoom book : rows) {
            book.choosen = true;
            for (ChequeBookRoom old : stored) {
                if (book.number.equals(old.getNumber())) {
                    book.id = old.id;
                    book.choosen = old.choosen;
                }
            }
            if (book.id == 0) {
                db().chequeBookDao().insert(Collections.singletonList(book));
            } else {
                db().chequeBookDao().update(book);
            }
        }
        return rows.size();
    }

    /**
     * Stores the pages of one cheque book with their states, keeping the reminders set on the
     * pages already stored.
     */
    public void fetchChequePages(String depositNumber, String bookNumber) throws ConnectionException {
        List<ChequePageRoom> rows = fetch(new TypeToken<List<ChequePageRoom>>() {
        }.getType(), "fetchChequePages", "depositNumber", depositNumber, "bookNumber", bookNumber);
        List<ChequePageRoom> stored = db().chequePageDao().selectByBookSerial(bookNumber);
        for (ChequePageRoom page : rows) {
            for (ChequePageRoom old : stored) {
                if (page.number.equals(old.getNumber())) {
                    page.id = old.id;
                    page.reminder_amount = old.reminder_amount;
                    page.reminder_desc = old.reminder_desc;
                    page.reminder_cheque_time = old.reminder_cheque_time;
                    page.reminder_time = old.reminder_time;
                    page.reminder_job_ids = old.reminder_job_ids;
                }
            }
            if (page.id == 0) {
                db().chequePageDao().insert(Collections.singletonList(page));
            } else {
                db().chequePageDao().update(page);
            }
        }
    }

    /**
     * Refreshes the stored cheque books and the pages of each.
     */
    public void updateChequePages() throws ConnectionException {
        refreshChequeStack();
        for (ChequeBookRoom book : db().chequeBookDao().select()) {
            fetchChequePages(book.getDeposite_number(), book.getNumber());
        }
    }

    public SayyadCheque inquireSayyadCheque(String sayadId) throws ConnectionException {
        return fetch(SayyadCheque.class, "inquireSayyadCheque", "sayadId", sayadId);
    }

    public List registerCheque(SayyadCheque cheque, String pin, String otp, String reasonName, String reasonTitle) throws ConnectionException {
        return fetch(LOG, "registerCheque", "cheque", cheque, "pin", pin, "otp", otp, "reasonName", reasonName,
                "reasonTitle", reasonTitle);
    }

    public List acceptOrRejectSayyadCheque(SayyadCheque cheque, String otp, String accept, String comment) throws ConnectionException {
        return fetch(LOG, "acceptOrRejectSayyadCheque", "cheque", cheque, "otp", otp, "accept", accept, "comment", comment);
    }

    /**
     * Transfers a held cheque; receivers and holders are "name*id*type*pervasiveId|" lists, and
     * holderIds the holders' ids, "|" after each.
     */
    public Pair transferSayyadCheque(String description, String otp, String receivers, String holders, String sayadId,
                                     String holderIds, String amount, String reasonName, String reasonTitle) throws ConnectionException {
        return receipt("transferSayyadCheque", "description", description, "otp", otp, "receivers", receivers,
                "holders", holders, "sayadId", sayadId, "holderIds", holderIds, "amount", amount,
                "reasonName", reasonName, "reasonTitle", reasonTitle);
    }

    public SamaChequeResponse fetchSamaCheques() throws ConnectionException {
        return fetch(SamaChequeResponse.class, "fetchSamaCheques");
    }

    // --- services ---

    public CharityInfoBean[] getCharities() throws ConnectionException {
        return fetch(CharityInfoBean[].class, "getCharities");
    }

    public CharityChildBean[] getCharities(CardServiceGetCharityBean request) throws ConnectionException {
        return fetch(CharityChildBean[].class, "getCharityChildren", "request", request);
    }

    public Pair payCharity(String charityId, String amount, String depositNumber, String trackingCode) throws ConnectionException {
        return receipt("payCharity", "charityId", charityId, "amount", amount, "depositNumber", depositNumber,
                "trackingCode", trackingCode);
    }

    public Pair payCharity(String charityId, String amount, CardRoom card, String pin, String description) throws ConnectionException {
        return receipt("payCharityByCard", "charityId", charityId, "amount", amount, "pan", pan(card), "pin", pin,
                "cvv2", cvv2(card), "expireDate", expireDate(card), "description", description);
    }

    public Pair payCharity(CardServiceCharityPayBean request) throws ConnectionException {
        return receipt("payCharityByCardService", "request", request);
    }

    public GetProvinceResponseBean getProvinces() throws ConnectionException {
        return fetch(GetProvinceResponseBean.class, "getProvinces");
    }

    /**
     * A province's cities, also kept in the database, where the stored branches' cities are read.
     */
    public GetCityResponseBean getCities(BranchRequestBean request) throws ConnectionException {
        JsonElement answer = call("getCities", "request", request);
        List<CityRoom> cities = gson.fromJson(answer.getAsJsonObject().getAsJsonObject("data").get("cities"),
                new TypeToken<List<CityRoom>>() {
                }.getType());
        db().cityDao().insert(cities);
        return gson.fromJson(answer, GetCityResponseBean.class);
    }

    /**
     * A city's branches, ATMs and cashless points (GetBranchResponseBean) for a request by city, or
     * the branches nearest to a location (GetBranchesResponseBean) for one by latitude/longitude.
     * The branches are also kept in the database, where the branch pickers read them.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBranches(BranchRequestBean request) throws ConnectionException {
        boolean nearest = gson.toJsonTree(request).getAsJsonObject().has("latitude");
        JsonElement answer = call(nearest ? "getNearestBranches" : "getBranches", "request", request);
        JsonObject data = answer.getAsJsonObject();
        keepBranches(nearest ? data.getAsJsonArray("data") : data.getAsJsonObject("data").getAsJsonArray("branches"));
        return (T) gson.fromJson(answer, nearest ? GetBranchesResponseBean.class : GetBranchResponseBean.class);
    }

    /**
     * Stores branches as the server gives them; a postal code too long for the table's number is
     * kept as 0 (unknown).
     */
    private void keepBranches(JsonArray branches) {
        List<BranchRoom> rows = new ArrayList<>();
        for (JsonElement row : branches) {
            JsonObject b = row.getAsJsonObject();
            long postalCode = Long.parseLong(text(b, "postalCode"));
            rows.add(new BranchRoom(b.get("id").getAsInt(), text(b, "name"), text(b, "address"), b.get("code").getAsInt(),
                    text(b, "managerName"), text(b, "telephone"), text(b, "fax"), text(b, "telephoneBank"),
                    b.get("activity").getAsInt(), text(b, "longitude"), text(b, "latitude"),
                    postalCode <= Integer.MAX_VALUE ? (int) postalCode : 0, text(b, "zoneTitle"),
                    b.get("hasAniCard").getAsBoolean(), b.get("hasQueueSystem").getAsBoolean(), b.get("cityId").getAsInt()));
        }
        db().branchDao().insert(rows);
    }

    public GetAtmsResponseBean getAtms(BranchRequestBean request) throws ConnectionException {
        return fetch(GetAtmsResponseBean.class, "getAtms", "request", request);
    }

    public GetAtmsResponseBean getCashlessAtms(BranchRequestBean request) throws ConnectionException {
        return fetch(GetAtmsResponseBean.class, "getCashlessAtms", "request", request);
    }

    /**
     * Stores the customer's contacts and their details as the server keeps them.
     */
    public void syncContacts() throws ConnectionException {
        JsonObject data = call("syncContacts").getAsJsonObject();
        List<ContactRoom> contacts = gson.fromJson(data.get("contacts"), new TypeToken<List<ContactRoom>>() {
        }.getType());
        List<ContactDetailRoom> details = gson.fromJson(data.get("details"), new TypeToken<List<ContactDetailRoom>>() {
        }.getType());
        db().contactDao().deleteAll();
        db().contactDetailDao().deleteAll();
        db().contactDao().insert(contacts);
        db().contactDetailDao().insert(details);
    }

    /**
     * Adds a contact ("-1" as id) or edits one and returns its id.
     */
    public String addContact(String name, String family, String email, String phone, String id) throws ConnectionException {
        return fetch(String.class, "addContact", "name", name, "family", family, "email", email, "phone", phone, "id", id);
    }

    /**
     * Adds a detail ("-1" as id) to a contact or edits one.
     */
    public void addContactDetail(String contactId, String id, String title, String value, String type, String description) throws ConnectionException {
        call("addContactDetail", "contactId", contactId, "id", id, "title", title, "value", value, "type", type,
                "description", description);
    }

    public void deleteContact(String contactId) throws ConnectionException {
        call("deleteContact", "contactId", contactId);
    }

    public void deleteContactDetail(String contactId, String id) throws ConnectionException {
        call("deleteContactDetail", "contactId", contactId, "id", id);
    }

    public Pair<String, String> getKartabls(String filter, String pageSize, String pageNumber) throws ConnectionException {
        JsonObject data = call("getKartabls", "filter", filter, "pageSize", pageSize, "pageNumber", pageNumber).getAsJsonObject();
        return new Pair<>(text(data, "first"), text(data, "second"));
    }

    public KartablDetails getKartablDetails(String id) throws ConnectionException {
        return fetch(KartablDetails.class, "getKartablDetails", "id", id);
    }

    public List approveKartabl(String id, boolean approve, String comment) throws ConnectionException {
        return fetch(LOG, "approveKartabl", "id", id, "approve", approve, "comment", comment);
    }

    public List executeKartabl(String id, String comment, boolean execute) throws ConnectionException {
        return fetch(LOG, "executeKartabl", "id", id, "comment", comment, "execute", execute);
    }

    public GetChatBotResponseBean sendMessage(ChatBotRequestBean request) throws ConnectionException {
        return fetch(GetChatBotResponseBean.class, "sendMessage", "request", request);
    }

    public void sendRating(ChatBotRatingRequestBean request) throws ConnectionException {
        call("sendRating", "request", request);
    }

    public String sendComment(CommentBean comment) throws ConnectionException {
        return fetch(String.class, "sendComment", "comment", comment);
    }

    public String getCommentReply(CommentReplyBean request) throws ConnectionException {
        return fetch(String.class, "getCommentReply", "request", request);
    }

    public void setReminderDays(String days) throws ConnectionException {
        call("setReminderDays", "days", days);
    }

    /**
     * Asks the server to send a dynamic (one-time) password by SMS for a payment from the card or
     * deposit.
     */
    public void requestDynamicPass(String pan, String amount, String type, String parameterType, String parameterValue,
                                   boolean cardService) throws ConnectionException {
        call("requestDynamicPass", "pan", pan, "amount", amount, "type", type, "parameterType", parameterType,
                "parameterValue", parameterValue, "cardService", cardService);
    }
}
