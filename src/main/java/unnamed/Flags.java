/*
 * Four switches have fixed answers: isSet and primary are always false, and isEnabled and
 * secondary are always true. The debug text stays null. Model banks are created on first request
 * by id, so get(int) never returns null.
 */
package unnamed;

/**
 * Switches read by the loaders and decoders, and the model banks of timed objects.
 */
final class Flags {

    private static String debug;

    /** Model banks by id; filled by the client when a bank's models are loaded. */
    static final java.util.Map<Integer, Bank> banks = new java.util.HashMap<Integer, Bank>();

    static boolean isSet() {
        return false;
    }

    static boolean isEnabled() {
        return true;
    }

    static boolean primary() {
        return false;
    }

    static boolean secondary() {
        return true;
    }

    static String get() {
        return debug;
    }

    static void set(String value) {
        // Called only when Status.code() is 0, which it never is; debug stays null so the decoders run.
    }

    static Bank get(int id) {
        Bank bank = banks.get(id);
        // A bank asked for before any models are added is created empty, and getModel on it
        // returns null.
        if (bank == null) {
            bank = new Bank();
            banks.put(id, bank);
        }
        return bank;
    }

    /**
     * The models of one bank, by slot.
     */
    static final class Bank {

        final java.util.Map<Integer, Level> models = new java.util.HashMap<Integer, Level>();

        Level getModel(int slot) {
            return models.get(slot);
        }
    }
}
