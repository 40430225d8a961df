package bankstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Charge area of the bank stand-in: topping up the credit of a mobile number of any operator (the
 * data file's operators, told apart by the number's prefix) and the operators' internet packages
 * (the data file's packages, by SIM type and duration), bought from a deposit or a card, in the
 * app or through the card services. A top-up costs its amount plus 9% value added tax; a package
 * costs its price.
 */
final class ChargeHandler extends Area {

    ChargeHandler(final Bank bank) {
        super(bank);

        secured("chargeMobile", (body, session) -> {
            JsonObject operator = operatorOf(str(body, "mobile"));
            long cost = topUpCost(body);
            String description = "خرید شارژ " + operator.get("name").getAsString() + " " + str(body, "mobile");
            String from;
            if (bool(body, "isCard")) {
                Bank.Card card = TransfersHandler.payingCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
                BillsHandler.debit(bank, card, cost, description);
                from = card.pan;
            } else {
                Bank.Deposit deposit = LoansHandler.source(bank, session, str(body, "depositNumber"));
                BillsHandler.debit(bank, deposit, cost, description);
                from = deposit.number;
            }
            return topUpReceipt(operator, str(body, "mobile"), from, cost);
        });

        open("cardServiceChargeTopup", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            JsonObject operator = operatorOf(str(request, "mobile"));
            long cost = topUpCost(request);
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate"));
            BillsHandler.debit(bank, card, cost, "خرید شارژ " + operator.get("name").getAsString() + " " + str(request, "mobile"));
            return topUpReceipt(operator, str(request, "mobile"), card.pan, cost);
        });

        // The operators with their prefixes and the SIM types and durations of their packages.
        secured("fetchOperators", (body, session) -> {
            JsonArray list = new JsonArray();
            for (JsonElement each : bank.data.operators) {
                JsonObject operator = each.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("operatorFaName", operator.get("name").getAsString());
                row.addProperty("operatorEnName", operator.get("id").getAsString());
                row.addProperty("operatorPreNum", prefixes(operator));
                row.add("packageTimeList", names(operator.getAsJsonArray("packageTimes"), "packageTime"));
                row.add("packageTypeList", names(operator.getAsJsonArray("packageTypes"), "packageType"));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("operatorsList", list);
            return data;
        });

        secured("fetchPackages", (body, session) -> {
            JsonArray list = new JsonArray();
            for (JsonObject pack : packages(str(body, "operator"), str(body, "type"), str(body, "period"))) {
                JsonObject row = new JsonObject();
                row.addProperty("intId", pack.get("id").getAsLong());
                row.addProperty("isObsolete", false);
                row.addProperty("operatorId", operatorNumber(pack.get("operator").getAsString()));
                row.addProperty("name", pack.get("title").getAsString());
                row.addProperty("price", pack.get("price").getAsString());
                row.addProperty("simCardType", pack.get("simType").getAsString());
                row.addProperty("isActive", true);
                row.addProperty("durationInHours", pack.get("hours").getAsInt());
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("internetPackagesList", list);
            return data;
        });

        // Card services: the same operators, as the card-service screens read them.
        open("getDataConfigs", (body, session) -> {
            JsonArray list = new JsonArray();
            for (JsonElement each : bank.data.operators) {
                JsonObject operator = each.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("PreNumber", prefixes(operator));
                JsonObject name = new JsonObject();
                name.addProperty("nameEn", operator.get("id").getAsString());
                name.addProperty("nameFa", operator.get("name").getAsString());
                row.add("Operator", name);
                row.add("chargeType", names(operator.getAsJsonArray("packageTypes"), "name"));
                row.add("chargeTime", names(operator.getAsJsonArray("packageTimes"), "name"));
                list.add(row);
            }
            return list;
        });

        open("inquireDataCharges", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            JsonArray list = new JsonArray();
            for (JsonObject pack : packages(str(request, "operatorId"), str(request, "symTypeId"), str(request, "durationInHour"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", pack.get("id").getAsLong());
                row.addProperty("name", pack.get("title").getAsString());
                row.addProperty("price", pack.get("price").getAsString());
                row.addProperty("isActive", true);
                row.addProperty("isObsolete", false);
                row.addProperty("durationInHours", pack.get("hours").getAsInt());
                row.addProperty("symTypeId", pack.get("simType").getAsString());
                row.addProperty("operatorId", pack.get("operator").getAsString());
                list.add(row);
            }
            return list;
        });

        // A package from a deposit or a card; the answer is the rows of its report.
        secured("payInternetPackage", (body, session) -> {
            JsonObject pack = packageFor(str(body, "packageId"), str(body, "mobile"));
            long price = pack.get("price").getAsLong();
            String from;
            if (bool(body, "isCard")) {
                Bank.Card card = TransfersHandler.payingCard(bank, str(body, "pan"), str(body, "pin"), str(body, "cvv2"), str(body, "expireDate"));
                BillsHandler.debit(bank, card, price, pack.get("title").getAsString() + " " + str(body, "mobile"));
                from = card.pan;
            } else {
                Bank.Deposit deposit = LoansHandler.source(bank, session, str(body, "depositNumber"));
                BillsHandler.debit(bank, deposit, price, pack.get("title").getAsString() + " " + str(body, "mobile"));
                from = deposit.number;
            }
            return packageReceipt(pack, str(body, "mobile"), from).get("second");
        });

        open("purchase", (body, session) -> {
            JsonObject request = body.getAsJsonObject("request");
            JsonObject pack = packageFor(str(request, "packageId"), str(request, "mobile"));
            Bank.Card card = TransfersHandler.payingCard(bank, str(request, "pan"), str(request, "pin"), str(request, "cvv2"), str(request, "expDate"));
            BillsHandler.debit(bank, card, pack.get("price").getAsLong(), pack.get("title").getAsString() + " " + str(request, "mobile"));
            return packageReceipt(pack, str(request, "mobile"), card.pan);
        });
    }

    /**
     * The operator serving the mobile number, told from its prefix.
     */
    private JsonObject operatorOf(String mobile) throws Refusal {
        if (!mobile.matches("09\\d{9}")) {
            throw new Refusal("شماره همراه معتبر نیست");
        }
        for (JsonElement each : bank.data.operators) {
            for (JsonElement prefix : each.getAsJsonObject().getAsJsonArray("prefixes")) {
                if (mobile.startsWith(prefix.getAsString())) {
                    return each.getAsJsonObject();
                }
            }
        }
        throw new Refusal("این شماره همراه متعلق به هیچ یک از اپراتورها نیست");
    }

    /**
     * The amount of a top-up plus 9% value added tax; refused when no amount is given.
     */
    private static long topUpCost(JsonObject body) throws Refusal {
        if (str(body, "amount").isEmpty()) {
            throw new Refusal("مبلغ شارژ وارد نشده است");
        }
        long amount = amount(body, "amount");
        return amount + amount * 9 / 100;
    }

    private static JsonObject topUpReceipt(JsonObject operator, String mobile, String from, long cost) {
        return BillsHandler.receipt(BillsHandler.reference(), "TRN_TYPE", "خرید شارژ",
                "OPERATOR", operator.get("name").getAsString(), "MOBILE", mobile, "FRM", from,
                "AMOUNT", BillsHandler.rials(cost));
    }

    private JsonObject packageReceipt(JsonObject pack, String mobile, String from) {
        return BillsHandler.receipt(BillsHandler.reference(), "TRN_TYPE", "خرید بسته اینترنتی",
                "DATA_NAME", pack.get("title").getAsString(), "OPERATOR", operatorName(pack.get("operator").getAsString()),
                "MOBILE", mobile, "FRM", from, "AMOUNT", BillsHandler.rials(pack.get("price").getAsLong()));
    }

    /**
     * The packages of an operator for a SIM type and a duration in hours.
     */
    private List<JsonObject> packages(String operator, String simType, String hours) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement each : bank.data.packages) {
            JsonObject pack = each.getAsJsonObject();
            if (pack.get("operator").getAsString().equals(operator) && pack.get("simType").getAsString().equals(simType)
                    && pack.get("hours").getAsString().equals(hours)) {
                list.add(pack);
            }
        }
        return list;
    }

    /**
     * The package of this id, refused when the mobile number's operator does not offer it.
     */
    private JsonObject packageFor(String id, String mobile) throws Refusal {
        JsonObject operator = operatorOf(mobile);
        for (JsonElement each : bank.data.packages) {
            JsonObject pack = each.getAsJsonObject();
            if (pack.get("id").getAsString().equals(id)) {
                if (!pack.get("operator").getAsString().equals(operator.get("id").getAsString())) {
                    throw new Refusal("این بسته برای اپراتور این شماره همراه نیست");
                }
                return pack;
            }
        }
        throw new Refusal("بسته اینترنتی یافت نشد");
    }

    private static String prefixes(JsonObject operator) {
        StringBuilder text = new StringBuilder();
        for (JsonElement prefix : operator.getAsJsonArray("prefixes")) {
            text.append(text.length() == 0 ? "" : ",").append(prefix.getAsString());
        }
        return text.toString();
    }

    /**
     * The {"en","fa"} names of the data file as {prefix + "EnName", prefix + "FaName"}, or as
     * {"nameEn","nameFa"} for the prefix "name".
     */
    private static JsonArray names(JsonArray list, String prefix) {
        JsonArray rows = new JsonArray();
        for (JsonElement each : list) {
            JsonObject row = new JsonObject();
            row.addProperty(prefix.equals("name") ? "nameEn" : prefix + "EnName", each.getAsJsonObject().get("en").getAsString());
            row.addProperty(prefix.equals("name") ? "nameFa" : prefix + "FaName", each.getAsJsonObject().get("fa").getAsString());
            rows.add(row);
        }
        return rows;
    }

    /**
     * The operator's position in the data file, its number in the package lists.
     */
    private int operatorNumber(String id) {
        for (int i = 0; i < bank.data.operators.size(); i++) {
            if (bank.data.operators.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i + 1;
            }
        }
        return 0;
    }

    private String operatorName(String id) {
        for (JsonElement each : bank.data.operators) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                return each.getAsJsonObject().get("name").getAsString();
            }
        }
        return id;
    }
}
