/*
 * Checks, on a launched BaseActivity, how a Reward or a Period becomes a RewardDspInfo of count,
 * unit word and kind word, and how an array of rewards becomes one comma-joined line. The private
 * period helper builds every Period the tests use. A SubscriptionPeriod is worded through a second
 * period argument, and one that stays unresolved is dropped from the joined text. The last test
 * sets a toolbar whose right-hand text button takes a string resource.
 */
package cc.lanrolix.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.change.RewardDspInfo;

import cc.evrofen.sdk.Period;
import cc.evrofen.sdk.Reward;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.BaseActivity;
import cc.lanrolix.client.toolbar.ToolbarStyle;

import org.junit.Test;

/** How reward dialogs and the mission list word rewards (BaseActivity.formatReward / formatPeriod / formatRewards), and a toolbar's text button. */
public class RewardFormatTest extends AppTestBase {
    private static Period period(Period.Unit unit, int value) {
        return new Period(unit, value);
    }

    @Test
    public void periodsNameTheirUnitAndASubscriptionPeriodTakesTheUsefulOne() {
        BaseActivity screen = (BaseActivity) launch();
        // The words follow the order of Period.Unit.values(), so index i picks both the unit and
        // its expected word, with value i + 1: i = 0 gives a period of 1 of the first unit,
        // expected as (1, "minutes", "VIP"). Reordering either the enum or this array breaks the
        // pairing.
        String[] units = {"minutes", "seconds", "hours", "days", "weeks", "months", "years"};
        for (int i = 0; i < units.length; i++) {
            assertEquals(new RewardDspInfo(i + 1, units[i], "VIP"), screen.formatPeriod(period(Period.Unit.values()[i], i + 1), null));
        }
        Period subscription = period(Period.Unit.SubscriptionPeriod, 1);
        // A SubscriptionPeriod takes its wording from the second argument, here 2 weeks. With no
        // second period, or with one that is itself a subscription period, the result is null.
        assertEquals(new RewardDspInfo(2, "weeks", "VIP"), screen.formatPeriod(subscription, period(Period.Unit.Week, 2)));
        assertNull(screen.formatPeriod(subscription, null));
        assertNull(screen.formatPeriod(subscription, subscription));
    }

    @Test
    public void periodsCountInMinutesAndARewardWithoutItsPayloadStillPrints() {
        // toMin gives whole minutes: 120 seconds is 2, 1 hour is 60, and 2 days is 2 × 24 × 60 =
        // 2880.
        assertEquals(Long.valueOf(2), period(Period.Unit.Second, 120).toMin());
        assertEquals(Long.valueOf(60), period(Period.Unit.Hour, 1).toMin());
        assertEquals(Long.valueOf(2880), period(Period.Unit.Day, 2).toMin());
        // A reward with a null payload still prints, with "null" before the type.
        assertEquals("null NU", new Reward(Reward.Type.NU, null).toString());
    }

    @Test
    public void rewardsNameTheirKindAndJoinWithoutTheOnesLeftUnsaid() {
        BaseActivity screen = (BaseActivity) launch();
        Reward nu = new Reward(Reward.Type.NU, new Reward.Nu(256));
        Reward sfox = new Reward(Reward.Type.SFOX, new Reward.Sfox(20));
        Reward vip = new Reward(Reward.Type.Vip, new Reward.Vip(period(Period.Unit.Day, 3)));
        Reward subscription = new Reward(Reward.Type.Vip, new Reward.Vip(period(Period.Unit.SubscriptionPeriod, 1)));
        assertEquals(new RewardDspInfo(256, "MB", "traffic"), screen.formatReward(nu, null));
        assertEquals(new RewardDspInfo(20, "SFOX", "points"), screen.formatReward(sfox, null));
        assertEquals(new RewardDspInfo(3, "days", "VIP"), screen.formatReward(vip, null));
        // The subscription reward takes its count and unit from the passed 1-hour period, not from
        // its own value of 1.
        assertEquals(new RewardDspInfo(1, "hours", "VIP"), screen.formatReward(subscription, period(Period.Unit.Hour, 1)));
        // The joined line keeps the array's order and separates entries with ", "; the
        // subscription reward is resolved through the 1-hour period.
        assertEquals("256 MB traffic, 20 SFOX points, 1 hours VIP, 3 days VIP",
                screen.formatRewards(new Reward[]{nu, sfox, subscription, vip}, period(Period.Unit.Hour, 1)));
        // With no period to resolve the only reward, that entry is left out, so the result is an
        // empty string rather than null.
        assertEquals("", screen.formatRewards(new Reward[]{subscription}, null));
    }

    @Test
    public void aToolbarTextButtonShowsItsString() {
        BaseActivity screen = (BaseActivity) launch();
        screen.setContentViewSet(false); // as before a screen's setContentView
        // The resource id becomes the text of the right-hand button; the assertion shows that
        // R.string.upgrade_later reads "Later".
        screen.setToolbar(ToolbarStyle.RETURN_TITLE_TEXT, "Title", R.string.upgrade_later, null, null);
        assertEquals("Later", screen.getToolbarHolder().getRightButton().getText().toString());
    }
}
