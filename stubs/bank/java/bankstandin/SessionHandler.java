package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Session area of the bank stand-in: Shahkar check and SMS activation, card-service registration,
 * login and logout, the security ticket of a new device, device info, credential changes and the
 * customer's details.
 */
final class SessionHandler extends Area {

    SessionHandler(final Bank bank) {
        super(bank);

        open("verifyShahkar", (body, session) -> {
            String mobile = str(body, "mobile");
            Bank.Customer customer = bank.customerByNationalCode(str(body, "nationalCode"));
            if (customer == null || !customer.mobile.equals(mobile)) {
                throw new Refusal("شماره همراه به نام صاحب این کد ملی ثبت نشده است");
            }
            bank.sendCode("shahkar", mobile);
            return null;
        });

        open("activateSmsCode", (body, session) -> {
            if (!bank.checkCode("shahkar", str(body, "mobile"), str(body, "code"))) {
                throw new Refusal("کد فعال سازی اشتباه است");
            }
            return null;
        });

        open("register", (body, session) -> {
            String mobile = str(body, "mobile");
            if (!mobile.matches("09\\d{9}")) {
                throw new Refusal("شماره همراه معتبر نیست");
            }
            bank.sendCode("cardService", mobile);
            return null;
        });

        open("getToken", (body, session) -> {
            String mobile = str(body, "mobile");
            if (!bank.checkCode("cardService", mobile, str(body, "activationCode"))) {
                throw new Refusal("کد فعال سازی اشتباه است");
            }
            return bank.issueCardServiceToken(mobile);
        });

        open("login", (body, session) -> {
            String username = str(body, "username");
            String password = str(body, "password");
            if (username.isEmpty() || password.isEmpty()) {
                throw new Refusal("نام کاربری و رمز عبور را وارد کنید");
            }
            Bank.Customer customer = bank.customerByUsername(username);
            boolean otp = bool(body, "otp");
            boolean passed = customer != null && (otp ? bank.checkCode("login", customer.mobile, password)
                    : customer.password.equals(password));
            if (!passed) {
                throw new Refusal("نام کاربری یا رمز عبور اشتباه است");
            }
            String nationalCode = str(body, "nationalCode");
            if (!nationalCode.isEmpty() && !nationalCode.equals(customer.nationalCode)) {
                throw new Refusal("این نام کاربری به نام صاحب کد ملی تایید شده نیست");
            }
            String deviceId = str(body, "deviceId");
            Bank.Session opened = bank.openSession(customer, deviceId, otp);
            JsonObject data = new JsonObject();
            data.addProperty("sessionId", opened.id);
            data.addProperty("lastLogin", customer.lastLogin);
            data.addProperty("status", customer.passwordStatus);
            data.addProperty("firstTime", !customer.trustedDevices.contains(deviceId));
            data.addProperty("customerNumber", customer.customerNumber);
            data.addProperty("customerName", customer.name + " " + customer.family);
            data.addProperty("mobile", customer.mobile);
            customer.lastLogin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
            return data;
        });

        secured("logout", (body, session) -> {
            bank.closeSession(session);
            return null;
        });

        secured("sendDeviceInfo", (body, session) -> {
            session.deviceId = str(body, "deviceId");
            return null;
        });

        secured("requestSecurityTicket", (body, session) -> {
            bank.sendCode("ticket", session.customer.mobile);
            return null;
        });

        secured("verifySecurityTicket", (body, session) -> {
            if (!bank.checkCode("ticket", session.customer.mobile, str(body, "ticket"))) {
                throw new Refusal("رمز امنیتی اشتباه است");
            }
            session.customer.trustedDevices.add(session.deviceId);
            return null;
        });

        Method changeCredential = (body, session) -> {
            Bank.Customer customer = session.customer;
            String oldValue = str(body, "oldValue");
            String newValue = str(body, "newValue");
            if ("0".equals(str(body, "type"))) {
                if (!customer.username.equals(oldValue)) {
                    throw new Refusal("نام کاربری فعلی اشتباه است");
                }
                if (newValue.length() < 6) {
                    throw new Refusal("نام کاربری باید حداقل ۶ کاراکتر باشد");
                }
                if (bank.customerByUsername(newValue) != null) {
                    throw new Refusal("این نام کاربری قبلا ثبت شده است");
                }
                customer.username = newValue;
                return null;
            }
            // Without the account's own password (one-time password login, or the default password
            // the bank issued) the old password is not asked for.
            boolean oldKnown = !session.otp && !"1".equals(customer.passwordStatus);
            if (oldKnown && !customer.password.equals(oldValue)) {
                throw new Refusal("رمز عبور فعلی اشتباه است");
            }
            if (newValue.length() < 6) {
                throw new Refusal("رمز عبور باید حداقل ۶ کاراکتر باشد");
            }
            if (newValue.equals(customer.password) || newValue.equals(customer.username)) {
                throw new Refusal("رمز عبور جدید قابل قبول نیست");
            }
            customer.password = newValue;
            customer.passwordStatus = "0";
            return null;
        };
        secured("changeCredential", changeCredential);
        secured("changePassword", changeCredential);

        // Shaped as the app's CustomerBriefDetail: one info row per customer of the session.
        secured("getCustomerBriefDetail", (body, session) -> {
            Bank.Customer customer = session.customer;
            JsonObject info = new JsonObject();
            info.addProperty("ssn", customer.nationalCode);
            info.addProperty("name", customer.name + " " + customer.family);
            info.addProperty("cif", customer.customerNumber);
            JsonArray infos = new JsonArray();
            infos.add(info);
            JsonObject data = new JsonObject();
            data.add("customerBriefDetailInfoBeans", infos);
            return data;
        });
    }
}
