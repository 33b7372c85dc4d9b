/*
 * A serializable holder of one string field, the check's state, which is read through its only
 * getter.
 */
package cc.lanrolix.client.model;

import java.io.Serializable;

/**
 * The answer to a verification-code check: its state ("0" the code is right).
 */
public class CheckResponse implements Serializable {
    private String state;

    public String getState() {
        return state;
    }
}
