package app.network;

import cc.lanrolix.client.R;

/**
 * The attributes AdView reads from its layout tag (res/values/attrs.xml, declare-styleable AdView).
 */
public final class Styleable {
    public static final int[] AdView = R.styleable.AdView;
    public static final int AdView_adPlace = R.styleable.AdView_adPlace;
    public static final int AdView_adStyle = R.styleable.AdView_adStyle;
    public static final int AdView_adAutoLoad = R.styleable.AdView_adAutoLoad;

    private Styleable() {
    }
}
