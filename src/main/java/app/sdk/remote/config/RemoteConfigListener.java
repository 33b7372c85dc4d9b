/*
 * Handles completion of the Firebase fetchAndActivate started by RemoteConfigSource; a failed task
 * is ignored. On success it picks an environment: the sdk.envs entry matching envName when one is
 * set, otherwise the SDK's active env. It then pushes "seeds" as the "firebase" external source,
 * "adConfig" when non-empty, and "tags" (empty becomes null) into that env. Finally, any non-empty
 * "tasks" string read straight from remote config is scheduled on the SDK engine.
 */
package app.sdk.remote.config;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.Sdk;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfigListener implements OnCompleteListener<Boolean> {

    public final RemoteConfigSource owner;

    @Override
    public final void onComplete(Task<Boolean> task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        if (task.isSuccessful()) {
            RemoteConfigSource remoteConfigSource = this.owner;
            // A null owner throws here.
            if (remoteConfigSource == null) {
                throw null;
            }
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(remoteConfig, "FirebaseRemoteConfig.getInstance()");
            String envName = remoteConfigSource.envName;
            Env activeEnv = null;
            // Linear search takes the first env with that name. If none matches, activeEnv stays
            // null and every env update is skipped, but tasks are still scheduled.
            if (envName != null) {
                Env[] envs = remoteConfigSource.sdk.envs;
                if (envs != null) {
                    int length = envs.length;
                    int index = 0;
                    while (true) {
                        if (index < length) {
                            Env env = envs[index];
                            if (Intrinsics.areEqual(env.getEnvName(), envName)) {
                                activeEnv = env;
                                break;
                            }
                            index++;
                        } else {
                            break;
                        }
                    }
                } else {
                    // An envName set while sdk.envs is null ends in a NullPointerException.
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                activeEnv = remoteConfigSource.sdk.getActiveEnv();
            }
            if (activeEnv != null) {
                // getValue prefers the source's fallbackValues over the fetched value.
                String value = remoteConfigSource.getValue(remoteConfig, "seeds");
                activeEnv.updateSourceExternal(activeEnv.engineHandle, activeEnv.envHandle, "firebase", value);
                String adConfig = remoteConfigSource.getValue(remoteConfig, "adConfig");
                if (adConfig.length() > 0) {
                    activeEnv.setAdConfig(activeEnv.engineHandle, activeEnv.envHandle, adConfig);
                }
                String tags = remoteConfigSource.getValue(remoteConfig, "tags");
                // An empty tags value reaches setExternalUserTags as null rather than as an empty
                // string.
                String userTags = tags.length() > 0 ? tags : null;
                activeEnv.setExternalUserTags(activeEnv.engineHandle, activeEnv.envHandle, userTags);
            }
            // Unlike the values above, tasks bypasses getValue, so fallbackValues can never
            // override it.
            String tasks = remoteConfig.getString("tasks");
            Intrinsics.checkExpressionValueIsNotNull(tasks, "remoteConfig.getString(\"tasks\")");
            if (tasks.length() > 0) {
                Sdk sdk = remoteConfigSource.sdk;
                sdk.scheduleExternalTest(sdk.engineHandle, tasks);
            }
        }
    }

    public RemoteConfigListener(RemoteConfigSource remoteConfigSource) {
        this.owner = remoteConfigSource;
    }
}
