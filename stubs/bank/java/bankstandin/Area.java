package bankstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One area of the bank stand-in's services (session, deposits, cards, ...): a map from the name of
 * a method the app posts to the function that computes its answer. BankServer lists the areas.
 */
abstract class Area {

    /**
     * Computes the data of one answer from the posted body; session is null for open methods.
     */
    interface Method {
        Object call(JsonObject body, Bank.Session session) throws Refusal;
    }

    /**
     * A refusal of the bank; its message is what the app shows.
     */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    final Map<String, Method> methods = new LinkedHashMap<>();
    /**
     * Methods answered without a live session (before login).
     */
    final Set<String> open = new HashSet<>();
    final Bank bank;

    Area(Bank bank) {
        this.bank = bank;
    }

    /**
     * A method that needs a live session.
     */
    void secured(String name, Method method) {
        methods.put(name, method);
    }

    /**
     * A method answered before login.
     */
    void open(String name, Method method) {
        methods.put(name, method);
        open.add(name);
    }

    /**
     * The string member of the body, "" when absent or null.
     */
    static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * An amount in rials posted as digits (separators are dropped); refused when not a positive
     * number.
     */
    static long amount(JsonObject body, String name) throws Refusal {
        try {
            long value = Long.parseLong(str(body, name).replaceAll("[,\\s]", ""));
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("مبلغ وارد شده معتبر نیست");
    }
}
