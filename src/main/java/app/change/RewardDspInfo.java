/*
 * An immutable value that holds a reward amount with its unit and type strings and compares by all
 * three fields. equals and hashCode use the same fields, so equal instances hash alike.
 */
package app.change;

import kotlin.jvm.internal.Intrinsics;

public final class RewardDspInfo {

    public final long value;

    public final String unit;

    public final String type;


    public RewardDspInfo(long value, String unit, String type) {
        this.value = value;
        this.unit = unit;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RewardDspInfo) {
            RewardDspInfo rewardDspInfo = (RewardDspInfo) obj;
            // The strings are compared with null-safe equality, so two instances whose units are
            // both null still count as equal.
            if (this.value == rewardDspInfo.value && Intrinsics.areEqual(this.unit, rewardDspInfo.unit) && Intrinsics.areEqual(this.type, rewardDspInfo.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XOR of its high and low halves, then mixes in each string
        // with the multiplier 31; a null string adds 0.
        int hashCode = ((int) (this.value ^ (this.value >>> 32))) * 31;
        hashCode = (hashCode + (this.unit != null ? this.unit.hashCode() : 0)) * 31;
        return hashCode + (this.type != null ? this.type.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("RewardDspInfo(value=");
        stringBuilder.append(this.value);
        stringBuilder.append(", unit=");
        stringBuilder.append(this.unit);
        stringBuilder.append(", type=");
        stringBuilder.append(this.type);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
