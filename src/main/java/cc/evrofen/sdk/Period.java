/*
 * Holds a count and a time unit, and turns the pair into a length in whole minutes.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class Period {
    public final Unit unit;
    public final int value;

    @NotNull
    public final Unit getUnit() {
        return this.unit;
    }

    public final int getValue() {
        return this.value;
    }

    @NotNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints the value and then the unit name, so 3 and Day give "3 Day".
        builder.append(this.value);
        builder.append(' ');
        builder.append(this.unit);
        return builder.toString();
    }

    @Nullable
    public final Long toMin() {
        // Products are computed in long, so a large value cannot overflow int. Seconds are rounded
        // down to whole minutes, a Month counts as 30 days and a Year as 365, and SubscriptionPeriod
        // gives null.
        switch (this.unit) {
            case Min:
                return Long.valueOf((long) this.value);
            case Second:
                // Integer division truncates toward zero: 90 seconds give 1 minute, 59 give 0, and
                // -90 give -1.
                return Long.valueOf(((long) this.value) / 60);
            case Hour:
                return Long.valueOf(((long) this.value) * 60);
            case Day:
                return Long.valueOf((((long) this.value) * 60) * 24);
            case Week:
                return Long.valueOf((((long) this.value) * 60) * 24 * 7);
            case Month:
                // Worked example: 2 months give 2 * 60 * 24 * 30 = 86400 minutes.
                return Long.valueOf((((long) this.value) * 60) * 24 * 30);
            case Year:
                return Long.valueOf((((long) this.value) * 60) * 24 * 365);
            case SubscriptionPeriod:
                return null;
            default:
                // Reached only if a constant is added to Unit without a matching case here.
                throw new NoWhenBranchMatchedException();
        }
    }

    public Period(@NotNull Unit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    @Keep
    public enum Unit {
        Min,
        Second,
        Hour,
        Day,
        Week,
        Month,
        Year,
        SubscriptionPeriod
    }
}
