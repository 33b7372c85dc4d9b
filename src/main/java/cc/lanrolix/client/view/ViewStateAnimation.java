package cc.lanrolix.client.view;

/**
 * Views that can start and stop an animation on request.
 */
public interface ViewStateAnimation {
    void startAnimation();

    void stopAnimation();
}
