package net.lorralin;

public final class Settings {
    public int flags;
    /**
     * One slot per id from 0 to 9; bit id in flags marks that slot as set.
     */
    public final int[] values = new int[10];

    public final int getInitialWindowSize() {
        // Slot 7 is only used when its bit has been set.
        return (this.flags & 0x80) != 0 ? this.values[7] : 65535;
    }

    /**
     * Ids outside 0 to 9 are ignored. Setting id 3, for example, sets bit 0x8 in flags.
     */
    public final void set(int id, int value) {
        if (id >= 0) {
            int[] values = this.values;
            if (id < values.length) {
                this.flags = (1 << id) | this.flags;
                values[id] = value;
            }
        }
    }
}
