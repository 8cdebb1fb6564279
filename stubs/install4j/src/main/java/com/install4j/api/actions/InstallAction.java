// Stand-in for install4j's InstallAction: the members the custom actions implement.
package com.install4j.api.actions;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface InstallAction {

    void init(Context context);

    boolean install(InstallerContext context) throws UserCanceledException;

    boolean isRollbackSupported();

    void rollback(InstallerContext context);
}
