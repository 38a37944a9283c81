/*
 * Keeps a fixed-capacity window of the most recent long values in a circular buffer, together with
 * a running sum, so the average needs no rescan. add writes to the slot after current, wrapping to
 * 0. Once the buffer is full, add also subtracts the value it overwrites from total. addDiff feeds
 * add the change from the previous value it was given. getValue maps a logical index, where 0 is
 * the oldest retained entry, onto a physical slot.
 */
package filetool.util;

public class RingArray
{
    private long[] data;
    private int count;
    /**
     * Slot of the newest value; it starts at -1 so the first add lands in slot 0.
     */
    private int current;
    private long total;
    private long lastValue;

    public RingArray(int size) {
        this.data = new long[size];
        this.current = -1;
        this.count = 0;
        this.total = 0L;
    }

    /**
     * The first call stores 0 because there is no previous value. For example, feeding 10, 15, 13
     * adds 0, 5, -2.
     */
    public void addDiff(long value) {
        if (this.count == 0) {
            this.add(0L);
            this.lastValue = value;
            return;
        }
        this.add(value - this.lastValue);
        this.lastValue = value;
    }

    public void add(long value) {
        long ny = 0L;

        // When full, getValue(0) maps to current+1 (wrapped), which is the slot about to be
        // overwritten, so its value must leave the total.
        if (this.count == this.data.length) ny = this.getValue(0);

        this.count ++;
        if (this.count >= this.data.length) this.count = this.data.length;
        this.current++;
        if (this.current >= this.data.length) this.current = 0;
        this.data[this.current] = value;
        this.total += value;
        this.total -= ny;
    }

    public void debug() {
        this.checkTotal();
    }

    /**
     * Recomputes the sum over the retained entries and prints the whole state if it differs from
     * the running total.
     */
    private void checkTotal() {
        int tmp = 0;

        for (int i=0;i<this.count;i++) tmp += this.getValue(i);

        if (tmp != this.getTotal()) {
            System.out.println("Error in total: "+tmp+" != "+this.getTotal());
            this.print();
        }
    }

    /**
     * Divides by the number of retained entries, not by capacity.
     */
    public float getAverage() {
        if (this.count == 0) return 0F;
        return (float)this.getTotal() / (float)this.count;
    }

    public long getTotal() {
        return this.total;
    }

    public long getValue(int index) {
        return this.data[convertIndex(index)];
    }

    private int convertIndex(int index) {
        if (index < 0) throw new RuntimeException("index ("+index+") < 0");
        if (index > this.count) throw new RuntimeException("index ("+index+") > count ("+this.count+")");

        // Example: capacity 4 after six adds (slots 0,1,2,3,0,1) gives current=1 and count=4.
        // Index 0 maps to 0+1-4+1=-2, which wraps to slot 2, the oldest survivor.
        int idx = index + this.current - this.count + 1;

        if (idx >= this.data.length) idx -= this.data.length;

        if (idx < 0) idx += this.data.length;

        return idx;
    }

    public void print() {
        for (int i=0;i<this.count;i++) System.out.println(i+" ("+this.convertIndex(i)+"): "+this.getValue(i));
        System.out.print("total: "+this.total);
        System.out.print("  current: "+this.current);
        System.out.println("  count: "+this.count);
        System.out.print("data: ");
        for (int i=0;i<this.data.length;i++) System.out.print(this.data[i]+";");
        System.out.println();
    }

    public int getSize() {
        return this.data.length;
    }

}
