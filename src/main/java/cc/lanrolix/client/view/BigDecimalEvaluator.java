/*
 * Animates BigDecimal values by linear interpolation between a start and an end value.
 */
package cc.lanrolix.client.view;

import android.animation.TypeEvaluator;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

public final class BigDecimalEvaluator implements TypeEvaluator<Object> {
    @Override
    public Object evaluate(float fraction, @Nullable Object startValue, @Nullable Object endValue) {
        BigDecimal start = (BigDecimal) startValue;
        BigDecimal endPrice = (BigDecimal) endValue;
        // Computes start + (end - start) * fraction. For example, start 10, end 20 and fraction
        // 0.25 give 10 * 0.25 + 10 = 12.50. The fraction is converted through its decimal string,
        // so 0.25f becomes exactly "0.25".
        return (endPrice.subtract(start)).multiply(new BigDecimal("" + fraction)).add(start);
    }
}
