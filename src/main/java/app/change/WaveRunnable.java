/*
 * A self-rescheduling tick for the wave view. It adds a ripple and redraws whenever at least one
 * interval has passed since the last ripple, then posts itself again after the same interval.
 */
package app.change;

import cc.lanrolix.client.activity.AliveGuideActivity;

public final class WaveRunnable implements Runnable {
    public final AliveGuideActivity.WaveView waveView;

    public WaveRunnable(AliveGuideActivity.WaveView view) {
        this.waveView = view;
    }

    @Override
    public void run() {
        // Once running is false, the runnable does not repost itself, which ends the loop.
        if (this.waveView.running) {
            long currentTimeMillis = System.currentTimeMillis();
            // With an interval of 1000 and the last ripple at 5000, a tick at 5900 adds nothing
            // and a tick at 6000 adds a ripple.
            if (currentTimeMillis - this.waveView.lastCreateTime >= this.waveView.interval) {
                this.waveView.ripples.add(this.waveView.new Ripple());
                this.waveView.invalidate();
                this.waveView.lastCreateTime = currentTimeMillis;
            }
            this.waveView.postDelayed(this, this.waveView.interval);
        }
    }
}
