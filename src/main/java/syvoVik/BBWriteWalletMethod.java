/*
 * Maps three wallet write methods to the integers 0, 1 and 2 and back.
 */
package syvoVik;

public enum BBWriteWalletMethod {
    Init(0),
    InCrease(1),
    Reduce(2);

    private int val;
    private BBWriteWalletMethod(int val) {
        this.val = val;
    }

    public int getValue() {
        return val;
    }

    /**
     * Reverses getValue. Any integer other than 0, 1 or 2 gives null.
     */
    public static BBWriteWalletMethod valueOf(int val) {
        if (val == 0) {
            return Init;
        }
        else if (val == 1) {
            return InCrease;
        }
        else if (val == 2) {
            return Reduce;
        }
        return null;
    }
}
