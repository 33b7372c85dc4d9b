/*
 * Holds an sfox amount as a float and its gain as a double, with plain accessors.
 */
package cc.lanrolix.client.model;

public class MarketCondition {
    private double sFoxGain;
    private float sFox;

    public float getsFox() {
        return sFox;
    }

    public void setsFox(float sFox) {
        this.sFox = sFox;
    }

    public double getsFoxGain() {
        return sFoxGain;
    }

    public void setsFoxGain(double sFoxGain) {
        this.sFoxGain = sFoxGain;
    }
}
