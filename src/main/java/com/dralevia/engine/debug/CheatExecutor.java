/*
 * Turns one console line into a configured cheat command and runs it. The input is split into
 * tokens (square brackets group words), and the longest run of leading tokens that forms a
 * registered key picks the command class, which is instantiated fresh by reflection. The remaining
 * tokens fill that instance's declared fields in FieldOrder order, parsed by a registered
 * CommandFieldParser for the exact field type or else by built-in conversions. Then execute runs.
 * Every failure is reported through the current RawCommandEvent, including unknown keys, which get
 * a Jaro-Winkler based suggestion.
 */
package com.dralevia.engine.debug;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.debug.console.RawCommandEvent;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.StringCompatUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CheatExecutor {
    private RawCommandEvent rawCommandEvent;
    /**
     * Parsers are keyed by exact field type, so a parser for a supertype is not used for subtypes,
     * and registering a type again replaces the earlier parser.
     */
    private final ObjectMap<Class<?>, CommandFieldParser> parsers = new ObjectMap<>();
    private final ACommandRegistry commandRegistry;

    public void setRawCommandEvent(RawCommandEvent rawCommandEvent) {
        this.rawCommandEvent = rawCommandEvent;
    }

    public CheatExecutor(ACommandRegistry commandRegistry) {
        this.commandRegistry = commandRegistry;
    }

    public <T> void registerArgumentParser(Class<T> type, CommandFieldParser parser) {
        parsers.put(type, parser);
    }

    public void executeCheat(String commandText) {
        // Null or blank input is ignored silently, with no failure reported.
        if (commandText == null || commandText.trim().isEmpty()) return;

        String rawInput = commandText.trim();
        String[] tokens = tokenizeInput(rawInput);
        if (tokens.length == 0) return;

        // Try matching longest command key first
        int matchedCommandTokens = tokens.length;
        String matchedCommandKey = null;
        // Tries keys from all tokens down to one, so multi-word keys win over shorter ones.
        // Example: "offlinetime 30" first tests "offlinetime 30", misses, then matches
        // "offlinetime" with one token, leaving "30" as the argument.
        while (matchedCommandTokens >= 1) {
            String candidateKey = StringCompatUtils.join(" ", Arrays.copyOfRange(tokens, 0, matchedCommandTokens));
            if (commandRegistry.getCommands().containsKey(candidateKey)) {
                matchedCommandKey = candidateKey;
                break;
            }
            matchedCommandTokens--;
        }

        if (matchedCommandKey == null) {
            // The whole trimmed input, arguments included, is scored against each key, so extra
            // arguments lower the match score.
            String suggestion = findClosestCommandKey(rawInput);
            if (suggestion != null) {
                rawCommandEvent.setSuggestedCommand(suggestion);
                rawCommandEvent.fail("Unknown command: " + rawInput + "\nDid you mean: \"" + suggestion + "\"? (press enter to run)");
            } else {
                rawCommandEvent.fail("Unknown command: " + tokens[0]);
            }
            return;
        }

        Class<? extends ACheatCommand> commandClass = commandRegistry.getCommands().get(matchedCommandKey);
        ACheatCommand command;
        try {
            // A new instance for every invocation keeps field values from one run out of the next.
            // The class needs an accessible no-argument constructor, otherwise the reflection
            // error is reported as a failure.
            command = ClassReflection.newInstance(commandClass);
        } catch (ReflectionException e) {
            e.printStackTrace();
            rawCommandEvent.fail("Failed to instantiate command: " + commandClass.getSimpleName());
            return;
        }

        // Args after command key
        int argCount = tokens.length - matchedCommandTokens;
        String[] args = new String[argCount];
        System.arraycopy(tokens, matchedCommandTokens, args, 0, argCount);

        // Gather and sort fields by order
        Field[] fields = command.getClass().getDeclaredFields();

        // Fields without FieldOrder sort as 1000. Object sorting in Arrays.sort is stable, so ties
        // keep the order getDeclaredFields returned, which Java does not promise to be source
        // order. Every declared field, private or not, counts as an argument slot.
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field f1, Field f2) {
                return Integer.compare(getOrderValue(f1), getOrderValue(f2));
            }

            private int getOrderValue(Field field) {
                FieldOrder order = field.getAnnotation(FieldOrder.class);
                return (order != null) ? order.value() : 1000;
            }
        });


        String usage = buildUsage(matchedCommandKey, fields);

        // Fewer arguments than fields is allowed and is checked per field below; more arguments
        // are rejected before any field is set.
        if (argCount > fields.length) {
            rawCommandEvent.fail("Too many args: \n" + usage);
            return;
        }

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);

            // Binding is positional: the i-th argument goes to the i-th sorted field. Any
            // exception from parsing or setting, such as NumberFormatException, becomes an
            // invalid-value failure, and the command is not run.
            if (i < argCount) {
                try {
                    field.set(command, parseField(field, args[i]));
                } catch (Exception ex) {
                    rawCommandEvent.fail("Invalid value for '" + field.getName() + "':\n" + usage);
                    return;
                }
            } else {
                try {
                    // An unfilled field counts as missing only when it reads null, so an object
                    // field with an initializer is optional. A primitive field reads back boxed
                    // and is never null, so it keeps its default without complaint.
                    if (field.get(command) == null) {
                        rawCommandEvent.fail("Missing required argument: " + field.getName() + "\n" + usage);
                        return;
                    }
                } catch (IllegalAccessException e) {
                    rawCommandEvent.fail("Failed to access field: " + field.getName());
                    return;
                }
            }


        }
        try {
            // Exceptions thrown by the command are reported with the usage text; Errors are not
            // caught here.
            command.execute();
        } catch (Exception e) {
            rawCommandEvent.fail("Command execution failed: \n" + usage);
            return;
        }
    }

    /**
     * When a field's type has a registered parser, that parser's usage text becomes the entire
     * result. Otherwise each field adds its CheatFieldDescription, its enum constants, or its type
     * and name. Example: a key with one int field named amount gives "usage: key <int amount> ",
     * while a class with no fields gives "key (no args)".
     */
    private String buildUsage(String commandKey, Field[] fields) {
        if (fields.length == 0) {
            return MiscUtils.append(commandKey, " (no args)").toString();
        } else {
            CharArray charArray = new CharArray("usage: ");
            charArray.append(commandKey);
            charArray.append(" ");
            for (Field field : fields) {
                Class<?> type = field.getType();
                if (parsers.containsKey(type)) {
                    CommandFieldParser commandFieldParser = parsers.get(type);
                    return commandFieldParser.getUsage();
                }
                CheatFieldDescription annotation = field.getAnnotation(CheatFieldDescription.class);
                String str;
                if (annotation != null) {
                    str = annotation.value();
                } else if (type.isEnum()) {
                    CharArray charArray2 = new CharArray();
                    Object[] enumConstants = type.getEnumConstants();
                    for (int i = 0; i < enumConstants.length; i++) {
                        Object e = enumConstants[i];
                        charArray2.append(e);
                        if (i < enumConstants.length - 1) {
                            charArray2.append(", ");
                        }
                    }
                    str = "<value: " + charArray2 + ">";
                } else {
                    str = "<" + type.getSimpleName() + " " + field.getName() + ">";
                }
                charArray.append(str);
                charArray.append(" ");
            }
            return charArray.toString();
        }
    }

    private Object parseArg(String arg, Class<?> type) {
        // Only "true", in any letter case, parses as true; every other word becomes false rather
        // than an error.
        if (type == String.class) return arg;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == float.class || type == Float.class) return Float.parseFloat(arg);
        if (type == double.class || type == Double.class) return Double.parseDouble(arg);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
        if (type == BigNumber.class) {
            return BigNumber.make(arg);
        }
        if (type == Language.class) {
            // Language is matched by upper-casing the argument and calling valueOf, while other
            // enums compare toString ignoring case. Either kind of miss throws and becomes an
            // invalid-value failure.
            return Language.valueOf(arg.toUpperCase(Locale.ENGLISH));
        }
        if (Enum.class.isAssignableFrom(type)) {
            Object[] constants = type.getEnumConstants();
            for (Object constant : constants) {
                if (constant.toString().equalsIgnoreCase(arg)) return constant;
            }
            throw new IllegalArgumentException("No enum constant " + type.getSimpleName() + "." + arg);
        }

        throw new IllegalArgumentException("Unsupported field type: " + type.getSimpleName());
    }

    public Object parseField(Field field, String arg) {
        Class<?> type = field.getType();
        if (parsers.containsKey(type)) {
            CommandFieldParser commandFieldParser = parsers.get(type);
            // Registered parsers take precedence over the built-in conversions, so a parser for
            // String or int replaces them.
            return commandFieldParser.parseField(arg);
        } else {
            return parseArg(arg, type);
        }
    }

    /**
     * @param input raw input user typed
     * @return the closest key from the command registry
     */
    private String findClosestCommandKey(String input) {
        input = input.toLowerCase(Locale.ENGLISH); // Lowercase the input for case-insensitive matching

        double bestScore = 0.0; // Initial best score (high is better)
        String bestKey = null;

        for (ObjectMap.Entry<String, Class<? extends ACheatCommand>> entry : commandRegistry.getCommands()) {
            String candidateKey = entry.key.toLowerCase(Locale.ENGLISH); // Lowercase the candidate key for case-insensitive matching
            double score = jaroWinkler(input, candidateKey);

            // Strict greater-than keeps the first key seen on a tie, and ObjectMap iterates in
            // hash layout rather than insertion order, so equal scores may pick either key.
            if (score > bestScore) {
                bestScore = score;
                bestKey = entry.key;
            }
        }

        if (bestKey == null) return null;

        // Cutoff for how good a match needs to be. (0.8 is 80% match)
        final double minimumMatchScore = 0.8;

        // Example: input "tme" against key "time" scores about 0.925, which passes the cutoff, so
        // "time" is suggested.
        return bestScore >= minimumMatchScore ? bestKey : null;
    }

    /**
     * Calculates the Jaro-Winkler distance between two strings.
     *
     * @param s1 the first string
     * @param s2 the second string
     * @return a value between 0 and 1 representing the similarity, where 1 means identical
     */
    private double jaroWinkler(String s1, String s2) {
        if (s1.equals(s2)) return 1.0;

        int len1 = s1.length();
        int len2 = s2.length();

        if (len1 == 0 || len2 == 0) return 0.0;

        // Characters match only within this window of positions. For "tme" vs "time" the window is
        // 4/2 - 1 = 1; t, m and e all find partners, giving 3 matches and no transpositions. Jaro
        // is (3/3 + 3/4 + 3/3) / 3 ≈ 0.917, and a shared prefix of 1 lifts it to about 0.925. With
        // two one-character strings the window is -1 and nothing matches.
        int matchDistance = Math.max(len1, len2) / 2 - 1;
        boolean[] s1Matches = new boolean[len1];
        boolean[] s2Matches = new boolean[len2];

        int matches = 0;
        for (int i = 0; i < len1; i++) {
            int start = Math.max(0, i - matchDistance);
            int end = Math.min(i + matchDistance + 1, len2);

            for (int j = start; j < end; j++) {
                if (!s2Matches[j] && s1.charAt(i) == s2.charAt(j)) {
                    s1Matches[i] = true;
                    s2Matches[j] = true;
                    matches++;
                    break;
                }
            }
        }

        if (matches == 0) return 0.0;

        // Calculate transpositions
        int t = 0;
        int k = 0;
        for (int i = 0; i < len1; i++) {
            if (s1Matches[i]) {
                while (!s2Matches[k]) k++;
                if (s1.charAt(i) != s2.charAt(k)) t++;
                k++;
            }
        }

        double jaroDistance = ((matches / (double) len1) +
            (matches / (double) len2) +
            ((matches - t / 2.0) / matches)) / 3.0;

        // Winkler adjustment for common prefix (up to 4 characters)
        int prefix = 0;
        for (int i = 0; i < Math.min(4, Math.min(len1, len2)); i++) {
            if (s1.charAt(i) == s2.charAt(i)) {
                prefix++;
            } else {
                break;
            }
        }

        // The prefix is capped at 4 and weighted 0.1, so the result never exceeds 1: four shared
        // leading characters close 40% of the remaining gap.
        return jaroDistance + 0.1 * prefix * (1 - jaroDistance);
    }


    /**
     * Tokenizes a command string into parts, allowing for square-bracketed segments
     * to contain spaces as a single token.
     *
     * <p>Example input:</p>
     * <pre>
     * my_command [This is example text] 400
     * </pre>
     * <p>
     * Output: array with 3 elements: "my_command", "This is example text", "400"
     *
     * @param input the raw input string
     * @return an array of tokens, with bracketed sections preserved as one unit
     */
    private String[] tokenizeInput(String input) {
        // A '[' outside brackets ends any pending token and opens a group. Inside a group,
        // whitespace is kept and a nested '[' is copied as text, while a ']' outside a group is
        // ordinary text. Example: "a[b c]d" yields "a", "b c", "d", and "[ ]" yields nothing
        // because the group trims to empty.
        List<String> tokens = new ArrayList<>();

        StringBuilder currentToken = new StringBuilder();
        boolean inBrackets = false;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if (c == '[' && !inBrackets) {
                // Start of a bracketed section
                inBrackets = true;
                if (currentToken.length() > 0) {
                    tokens.add(currentToken.toString());
                    currentToken.setLength(0);
                }
                continue;
            }

            if (c == ']' && inBrackets) {
                // End of a bracketed section
                inBrackets = false;
                String token = currentToken.toString().trim();
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
                currentToken.setLength(0);
                continue;
            }

            if (Character.isWhitespace(c) && !inBrackets) {
                // Whitespace outside brackets - end of token
                if (currentToken.length() > 0) {
                    tokens.add(currentToken.toString());
                    currentToken.setLength(0);
                }
                continue;
            }

            // Default: add character to current token buffer
            currentToken.append(c);
        }

        // Add any trailing token that wasn't terminated
        if (currentToken.length() > 0) {
            // An unclosed group still becomes a token, trimmed like a closed one; "say [hi there"
            // yields "say" and "hi there".
            String trailing = inBrackets ? currentToken.toString().trim() : currentToken.toString();
            if (!trailing.isEmpty()) {
                tokens.add(trailing);
            }
        }

        return tokens.toArray(new String[0]);
    }

}
