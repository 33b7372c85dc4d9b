package cc.lanrolix.client.sdk;

import app.binding.NotificationFactory;
import app.network.SdkContext;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserConfirm;
import cc.evrofen.sdk.UserMission;
import cc.lanrolix.client.AppTestBase;

import kotlin.Unit;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/**
 * App.onCreate builds the Sdk through SdkContext on the engine stand-in (stubs/engine) before each
 * test; the stand-in and the SDK's singletons are reset after it, so the next test starts afresh.
 */
public abstract class SdkTestBase extends AppTestBase {
    protected Sdk sdk;
    protected User user;

    @Before
    public void takeSdk() {
        use(Sdk.instance);
    }

    /**
     * The only place sdk and user are set, and every helper reads sdk.engineHandle and user.handle
     * afterwards; returning s lets restartSdk chain enableEngine.
     */
    protected Sdk use(Sdk s) {
        sdk = s;
        user = s.getUserInstance();
        return s;
    }

    /** A second start with App's configuration, debug or not, on a fresh stand-in. */
    protected Sdk restartSdk(boolean debug) {
        StandIn.reset();
        Sdk.SdkConfiguration config = new Sdk.SdkConfiguration(debug, "googleplay", new NotificationFactory(app));
        config.featureFlagA = true;
        config.featureFlagB = true;
        config.featureFlagF = true;
        config.confirmTypes = new UserConfirm.Type[]{UserConfirm.Type.RewardRegister, UserConfirm.Type.RewardMission, UserConfirm.Type.NewNotice};
        config.missionTypes = new UserMission.Type[]{UserMission.Type.Register, UserMission.Type.Feedback,
                UserMission.Type.BeInvited, UserMission.Type.Invite, UserMission.Type.Signin};
        SdkContext.instance = new SdkContext(app, config);
        // Java evaluates the receiver use(...) before the argument, so sdk.engineHandle here
        // already belongs to the new Sdk.
        use(Sdk.instance).enableEngine(sdk.engineHandle);
        return sdk;
    }

    /** Runs the operation and collects what its callback saw: one entry per call (the error or "ok"). */
    protected static List<Object> run(Operation op) {
        List<Object> seen = new ArrayList<>();
        // Each callback call adds one entry, so the list holds only the calls made before run
        // returned; an empty list means none had come yet.
        op.run(o -> {
            Error e = o.fetchError();
            seen.add(e != null ? e : "ok");
            return Unit.INSTANCE;
        });
        return seen;
    }

    protected Operation op(long handle) {
        // Built on the current sdk's handle, so after restartSdk new operations target the new
        // engine.
        return new Operation(sdk.engineHandle, handle, true);
    }

    protected void loginAsGuest() {
        run(op(user.loginDevice(sdk.engineHandle, user.handle)));
        StandIn.settle();
    }
}
