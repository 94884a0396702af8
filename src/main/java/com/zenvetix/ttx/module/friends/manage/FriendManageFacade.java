/*
 * Connects the friend-management notification names to their command objects for this facade.
 * StartupCommand, built with the activity, is what the base facade runs at startup.
 * initializeControllerDelegate binds delete, accept, refuse and sync names to commands. Each
 * command instance is created once and receives the same activity.
 */
package com.zenvetix.ttx.module.friends.manage;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.friends.manage.controller.AcceptFriendCmd;
import com.zenvetix.ttx.module.friends.manage.controller.DeleteFriendCmd;
import com.zenvetix.ttx.module.friends.manage.controller.RefreshFriendCmd;
import com.zenvetix.ttx.module.friends.manage.controller.RefuseFriendCmd;
import com.zenvetix.ttx.module.friends.manage.controller.StartupCommand;

import org.puremvc.java.multicore.interfaces.ICommand;

public class FriendManageFacade extends CommonFacade {

    public FriendManageFacade(CommonMvcActivity activity, String key) {
        super(activity, key);
    }

    @Override
    public ICommand getStartupCommand() {
        return new StartupCommand(activity);
    }

    @Override
    protected void initializeControllerDelegate() {
        // Registers the base facade's commands first; the four bindings below are added to that
        // set.
        super.initializeControllerDelegate();
        registerCommand(FriendManagerNotificationNames.CMD_DELETE_FRIEND, new DeleteFriendCmd(activity));
        registerCommand(FriendManagerNotificationNames.CMD_ACCEPT_FRIEND, new AcceptFriendCmd(activity));
        registerCommand(FriendManagerNotificationNames.CMD_REFUSE_FRIEND, new RefuseFriendCmd(activity));
        // Sending CMD_SYNC_FRIEND through the facade runs RefreshFriendCmd.
        registerCommand(FriendManagerNotificationNames.CMD_SYNC_FRIEND, new RefreshFriendCmd(activity));
    }
}
