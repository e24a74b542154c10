package com.dralevia.zombieoutpost.logic.missions.currency;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;

import java.util.Iterator;

/**
 * Maps currency identifiers to BigNumber balances and serializes them as a "currencies" array of
 * identifier/amount objects.
 */
public class CustomCurrencyBank implements Json.Serializable {

    private final ObjectMap<String, BigNumber> bank = new ObjectMap<>();
    /**
     * Shared scratch value for getCurrencyAmountInt, overwritten on each call. Together with
     * jsonBuilder, this makes an instance unsuitable for concurrent use.
     */
    private final BigNumber tmpCurrencyAmount = BigNumber.make(0);
    private final CharArray jsonBuilder = new CharArray(512);

    /**
     * Builds a minimal JSON snapshot of this bank.
     * @return JSON string representing identifier->amount pairs.
     */
    public String toJson() {
        // Clears the previous snapshot. The returned String is a separate copy of the buffer.
        jsonBuilder.setLength(0);
        jsonBuilder.append('{');
        int i = 0;
        for (ObjectMap.Entry<String, BigNumber> entry : bank) {
            // Commas go only between entries, so an empty bank yields "{}".
            if (i > 0) jsonBuilder.append(',');
            appendJsonString(jsonBuilder, entry.key);
            jsonBuilder.append(':');
            BigNumber value = entry.value;
            String valueStr;
            // BRAVE_COIN and GEAR_WHEEL are written in their friendly form, and every other value
            // uses toBigString(0). All values are emitted as JSON strings, not numbers.
            if (entry.key.equals(CustomCurrency.BRAVE_COIN.getIdentifier()) || entry.key.equals(CustomCurrency.GEAR_WHEEL.getIdentifier())) {
                valueStr = value != null ? value.getFriendlyString().toString() : "0";
            } else {
                valueStr = value != null ? value.toBigString(0) : "0";
            }
            appendJsonString(jsonBuilder, valueStr);
            i++;
        }
        jsonBuilder.append('}');
        return jsonBuilder.toString();
    }

    /**
     * Only quote, backslash, newline, carriage return and tab are escaped, and every other
     * character is copied unchanged. A null string is written as "".
     */
    private static void appendJsonString(CharArray sb, String s) {
        sb.append('"');
        if (s != null) {
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': case '\\': sb.append('\\').append(c); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default: sb.append(c); break;
                }
            }
        }
        sb.append('"');
    }

    /**
     * Copies the balance of the given currency into {@code amount}. If currency or bank balance is null, zero is written.
     * @param currency will read from the bank balance.
     * @param amount is the destination BigNumber to store the copied value.
     */
    private void getCurrencyAmount(ICurrency currency, BigNumber amount) {
        // With no destination there is nothing to write, so the call does nothing.
        if (amount == null) {
            return;
        }
        if (currency == null) {
            amount.setZero();
            return;
        }
        BigNumber balance = bank.get(currency.getIdentifier());
        if (balance == null) {
            amount.setZero();
        } else {
            amount.set(balance);
        }
    }

    /**
     * Returns the integer amount for the given currency using a reusable BigNumber buffer.
     * Use {@link #getCurrencyAmount(ICurrency, BigNumber)} when the full value is needed.
     * @param currency is the currency to query.
     * @return the integer balance for the currency.
     */
    private int getCurrencyAmountInt(ICurrency currency) {
        getCurrencyAmount(currency, tmpCurrencyAmount);
        return tmpCurrencyAmount.toNativeInt();
    }

    @Deprecated
    public void delta(ICurrency currency, int value) {
        // Freeing right after the call is allowed because delta copies the value rather than
        // keeping it.
        BigNumber amount = BigNumber.pool(value);
        delta(currency, amount);
        amount.free();
    }

    /**
     * Adds {@code amount} to the balance of the given currency, creating the entry from {@code amount} if needed.
     * @param currency is the currency to update.
     * @param amount is the value to add.
     */
    public void delta(ICurrency currency, BigNumber amount) {
        if (currency == null || amount == null) {
            return;
        }
        String id = currency.getIdentifier();
        BigNumber existing = bank.get(id);
        if (existing != null) {
            // The stored BigNumber is updated in place, so anyone holding it from the map sees the
            // new balance.
            existing.add(amount);
            return;
        }

        // The amount is copied into a new BigNumber instead of being stored, so callers may free
        // or reuse their argument afterwards. The int overload relies on this when it frees its
        // pooled value.
        BigNumber created = BigNumber.make();
        created.set(amount);
        bank.put(id, created);
    }

    /**
     * Returns whether this bank contains an entry for the given currency identifier.
     * @param currency is the currency to check.
     * @return true when a balance entry exists.
     */
    public boolean contains(ICurrency currency) {
        if (currency == null) return false;

        String id = currency.getIdentifier();

        return bank.containsKey(id);
    }

    /**
     * Returns whether the supplied currency is unlocked. Custom currencies report their own state, others need a bank entry.
     * @param currency is the currency to check.
     * @return true when custom currencies are unlocked or a local balance entry exists.
     */
    public boolean unlockedCurrency(ICurrency currency) {
        // This runs before the null check, which is fine because null fails instanceof. For custom
        // currencies the bank entry is not consulted at all.
        if (currency instanceof CustomCurrency) {
            return ((CustomCurrency) currency).isUnlocked();
        }

        if (currency == null) return false;

        String id = currency.getIdentifier();

        return bank.containsKey(id);
    }

    /**
     * Returns whether at least one known custom currency is unlocked.
     * @return true when a known custom currency is unlocked.
     */
    public boolean hasUnlockedCurrency() {
        // Only cached custom currencies are checked, so the result reflects their own unlocked
        // state and never the bank contents.
        for (ICurrency customCurrency : CustomCurrency.getCache()) {
            if (unlockedCurrency(customCurrency)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing entry is created as zero. Afterwards contains() is true, and a non-custom currency
     * counts as unlocked.
     */
    public void resetAmount(ICurrency currency) {
        if (currency == null) return;

        BigNumber d = bank.get(currency.getIdentifier());
        if (d == null) {
            bank.put(currency.getIdentifier(), BigNumber.make(0));
        } else {
            d.setZero();
        }
    }

    /**
     * Writes the current balance bank to Json as a `currencies` array of identifier/amount objects.
     * @param json is the Json writer receiving the array data.
     */
    @Override
    public void write(Json json) {
        json.writeArrayStart("currencies");
        for (ObjectMap.Entry<String, BigNumber> entry : bank) {
            json.writeObjectStart();
            json.writeValue("identifier", entry.key);
            json.writeValue("amount", entry.value);
            json.writeObjectEnd();
        }
        json.writeArrayEnd();
    }

    /**
     * Restores bank balances from jsonData.
     * Entries keyed by `type` that do not resolve to a {@link CustomCurrency} are skipped; entries keyed by `identifier` are kept as is.
     * @param json is the Json parser used for nested object values.
     * @param jsonData is the object holding the `currencies` array.
     * @throws RuntimeException rethrows the original parsing exception after nonfatal reporting.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        // Entries are merged into the current map without clearing it first. A later record with
        // the same identifier overwrites an earlier one.
        try {
            JsonValue currencyArray = jsonData.get("currencies");
            // If the "currencies" array is missing, this loop throws; the exception is reported
            // and rethrown below.
            for (JsonValue child : currencyArray) {
                // A "type" key takes precedence over "identifier". Records with neither key are
                // skipped.
                if (!child.has("type")) {
                    if (child.has("identifier")) {
                        String identifier = child.getString("identifier");
                        bank.put(identifier, readAmount(json, child));
                    }
                    continue;
                }
                CustomCurrency currency = json.readValue(CustomCurrency.class, child.get("type"));
                if (currency == null) {
                    continue;
                }
                bank.put(currency.getIdentifier(), readAmount(json, child));
            }
        } catch (Exception e) {
            // Report the initial exception
            API.get(PlatformUtils.class).Firebase().recordNonFatal(
                new Exception(e.getMessage(), e), true
            );

            // Report all causes in the exception chain
            Throwable cause = e;
            // Each cause in the chain is reported separately, ending at the root cause. The
            // original exception is then reported a second time below.
            while (cause.getCause() != null) {
                cause = cause.getCause();
                API.get(PlatformUtils.class).Firebase().recordNonFatal(
                    new Exception(cause.getMessage(), cause), true
                );
            }

            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

            // Rethrowing the caught Exception compiles because the try body throws only unchecked
            // exceptions.
            throw e;
        }
    }

    /**
     * Parses an amount field from either numeric, string or object-form BigNumber Json data.
     * @param json is the Json parser used for object-form BigNumber data.
     * @param entry is the currency record containing the amount value.
     * @return the parsed amount, or zero when the source value is missing or empty.
     */
    private BigNumber readAmount(Json json, JsonValue entry) {
        // A missing entry, a non-object entry or a missing amount all read as zero.
        if (entry == null || !entry.isObject()) {
            return BigNumber.make(0);
        }
        JsonValue amountValue = entry.has("amount") ? entry.get("amount") : null;
        if (amountValue == null) {
            return BigNumber.make(0);
        }
        if (amountValue.isNumber()) {
            if (amountValue.isLong()) {
                long longAmount = amountValue.asLong();
                // Longs outside the int range go through the string factory. For example,
                // 3000000000 becomes make("3000000000").
                if (longAmount < Integer.MIN_VALUE || longAmount > Integer.MAX_VALUE) {
                    return BigNumber.make(String.valueOf(longAmount));
                }
                return BigNumber.make((int) longAmount);
            }
            // Non-integral numbers are passed on in their text form, for example "1.5".
            return BigNumber.make(amountValue.asString());
        }
        if (amountValue.isObject()) {
            // Object-form amounts are decoded by the Json BigNumber reader, and a null result
            // reads as zero.
            BigNumber decodedAmount = json.readValue(BigNumber.class, amountValue);
            if (decodedAmount != null) return decodedAmount;
            return BigNumber.make(0);
        }
        String amountText = amountValue.asString();
        if (amountText == null || amountText.isEmpty()) {
            return BigNumber.make(0);
        }
        return BigNumber.make(amountText);
    }

    @Deprecated
    public void setValue(ICurrency currency, int value) {
        // Freeing right after the call is allowed because setValue copies the value.
        BigNumber amount = BigNumber.pool(value);
        setValue(currency, amount);
        amount.free();
    }

    /**
     * Replaces the balance of the given currency with {@code value}, creating an entry if it does not exist.
     * @param currency is the currency to update.
     * @param value is the replacement balance.
     */
    public void setValue(ICurrency currency, BigNumber value) {
        if (currency == null || value == null) {
            return;
        }
        String id = currency.getIdentifier();
        BigNumber amount = bank.get(id);
        if (amount != null) {
            // Updated in place, so the same object stays in the map.
            amount.set(value);
            return;
        }

        BigNumber created = BigNumber.make();
        created.set(value);
        bank.put(id, created);
    }

    private void reportNonFatal(Exception exception) {
        try {
            API.get(PlatformUtils.class).Firebase().recordNonFatal(exception, true);
        } catch (Exception ignored) {
            // If reporting itself throws, only the message is printed to standard error.
            System.err.println(exception.getMessage());
        }
    }

    /**
     * Copies the live user's balance for the given currency into {@code destination}.
     * Writes 0 when currency is null or has no balance; does nothing when {@code destination} is null.
     * @param currency is the currency to read.
     * @param destination is the BigNumber receiving the value.
     */
    public static void getAmount(ICurrency currency, BigNumber destination) {
        API.get(SaveData.class).get().getMissionsData().getBank().getCurrencyAmount(currency, destination);
    }

    /**
     * Returns the live user's balance for the given currency as an integer.
     * Use {@link #getAmount(ICurrency, BigNumber)} when the full value is needed.
     * @param currency is the currency to read.
     * @return the integer balance for the currency.
     */
    @Deprecated
    public static int getAmount(ICurrency currency) {
        return API.get(SaveData.class).get().getMissionsData().getBank().getCurrencyAmountInt(currency);
    }

    /**
     * Replaces the live user's balance for the given currency with {@code amount}.
     * @param currency is the currency to update.
     * @param amount is the replacement balance.
     */
    public static void setAmount(ICurrency currency, BigNumber amount) {
        API.get(SaveData.class).get().getMissionsData().getBank().setValue(currency, amount);
    }

    @Deprecated
    public static void setAmount(ICurrency currency, int amount) {
        API.get(SaveData.class).get().getMissionsData().getBank().setValue(currency, amount);
    }

    /**
     * Removes this currency entry from the loaded mission bank.
     * @param currency is the currency to remove from this bank.
     */
    public void purgeCurrency(CustomCurrency currency) {
        // The currency must be non-null, because a null currency throws from getIdentifier.
        bank.remove(currency.getIdentifier());
    }
}
